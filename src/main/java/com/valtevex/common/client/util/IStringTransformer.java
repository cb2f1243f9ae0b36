package com.valtevex.common.client.util;

/**
 * Turns a raw string, e.g. a message key, into the text to show.
 */
public interface IStringTransformer {

	/**
	 * The result is the text to show for the given raw string.
	 */
	String transform(String raw);

}

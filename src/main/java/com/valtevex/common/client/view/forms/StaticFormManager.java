package com.valtevex.common.client.view.forms;

import com.valtevex.common.client.util.IStringTransformer;

/**
 * Holds the one page-wide {@link IStringTransformer} that turns validation message keys (e.g.
 * {@link ViewConstants#INVALID_BAD_EMAIL}) into the texts shown to the user.
 */
public class StaticFormManager {

	/**
	 * One static holder for the whole page; registering again replaces the former transformer.
	 */
	private static IStringTransformer stringTransformer;

	/**
	 * Replaces the former transformer.
	 */
	public static void registerStringTransformer(final IStringTransformer transformer) {
		stringTransformer = transformer;
	}

	/**
	 * @return the registered transformer, null before one is registered
	 */
	public static IStringTransformer getStringTransformer() {
		// Callers must handle null before a transformer is registered.
		return stringTransformer;
	}

}

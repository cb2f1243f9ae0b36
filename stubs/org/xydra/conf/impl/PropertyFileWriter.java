/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf.impl;

import java.io.IOException;
import java.io.Writer;

import org.xydra.conf.escape.Escaping;

/**
 * Writes comments and key/value pairs in .properties syntax, readable by
 * {@link java.util.Properties#load(java.io.InputStream)}: chars outside printable ASCII become
 * unicode escapes, so the output does not depend on the encoding of the writer.
 */
public class PropertyFileWriter {

	private final Writer w;

	public PropertyFileWriter(final Writer w) {
		this.w = w;
	}

	/**
	 * @param comment each of its lines becomes a '#' comment line
	 * @throws IOException
	 */
	public void comment(final String comment) throws IOException {
		for (String line : comment.split("\r\n|\r|\n", -1)) {
			this.w.write("#" + line + "\n");
		}
	}

	/**
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public void keyValue(final String key, final String value) throws IOException {
		this.w.write(escape(key, true) + "=" + escape(value, false) + "\n");
	}

	/**
	 * @param isKey keys escape all spaces, values only a leading one
	 */
	private static String escape(final String s, final boolean isKey) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case ' ':
				b.append(isKey || i == 0 ? "\\ " : " ");
				break;
			case '\t':
				b.append("\\t");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\f':
				b.append("\\f");
				break;
			case '\\':
			case '=':
			case ':':
			case '#':
			case '!':
				b.append('\\').append(c);
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					b.append(Escaping.toCodepoints(String.valueOf(c)));
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

}

/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless.utils;

import java.util.Map;

/**
 * Builds HTML snippets. Values are inserted as given (callers escape them). GWT-translatable.
 */
public class SharedHtmlUtils {

	/** HTTP methods of {@link #form(METHOD, String)}. */
	public enum METHOD {
		POST
	}

	/** Builds an HTML form; {@link #toString()} returns the HTML. */
	public static class Form {

		private final StringBuilder html = new StringBuilder();

		Form(final METHOD method, final String action) {
			this.html.append("<form method=\"").append(method.name()).append("\" action=\"").append(action)
					.append("\">\n");
		}

		public Form withInputText(final String name, final String value) {
			this.html.append(name).append(": <input type=\"text\" name=\"").append(name).append("\" value=\"")
					.append(value).append("\" /><br />\n");
			return this;
		}

		public Form withInputTextArea(final String name, final String value, final int cols, final int rows) {
			this.html.append(name).append(": <textarea name=\"").append(name).append("\" cols=\"").append(cols)
					.append("\" rows=\"").append(rows).append("\">").append(value).append("</textarea><br />\n");
			return this;
		}

		public Form withInputSubmit(final String label) {
			this.html.append("<input type=\"submit\" value=\"").append(label).append("\" />\n");
			return this;
		}

		@Override
		public String toString() {
			return this.html + "</form>\n";
		}

	}

	public static Form form(final METHOD method, final String action) {
		return new Form(method, action);
	}

	/** @return a link showing the url */
	public static String link(final String url) {
		return link(url, url);
	}

	public static String link(final String url, final String text) {
		return "<a href=\"" + url + "\">" + text + "</a>";
	}

	/** @return a definition list of the map's keys and values */
	public static String toDefinitionList(final Map<String, String> map) {
		StringBuilder b = new StringBuilder("<dl>\n");
		for (Map.Entry<String, String> e : map.entrySet()) {
			b.append("<dt>").append(e.getKey()).append("</dt><dd>").append(e.getValue()).append("</dd>\n");
		}
		return b.append("</dl>\n").toString();
	}

	/** @return an ordered list of the items */
	public static String toOrderedList(final String... items) {
		StringBuilder b = new StringBuilder("<ol>\n");
		for (String item : items) {
			b.append("<li>").append(item).append("</li>\n");
		}
		return b.append("</ol>\n").toString();
	}

}

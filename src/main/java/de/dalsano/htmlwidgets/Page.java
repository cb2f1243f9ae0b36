package de.dalsano.htmlwidgets;

import de.dalsano.htmlwidgets.parts.Attribute;

import java.util.List;

/**
 * Renders tags and lists of children; the layout of each element depends on its {@link RenderMode}.
 */
public class Page {

	public enum RenderMode {
		/** Opening and closing tag each on its own line, content lines in between */
		Block,
		/** The whole element on one line */
		InlineBlock,
		/** Within the text flow, no line break */
		Inline,
		/** A void element such as input: one self-closing tag, no content */
		Empty
	}

	/**
	 * @param prefix indentation before the opening (and for Block the closing) tag
	 * @param first if true, the opening tag continues a line that is already indented, so the prefix is
	 *            left out before it
	 * @param contentHtml inserted as is; ignored in mode Empty
	 * @param attrs rendered as name="value" in the given order; the value is inserted as is, only
	 *            double quotes are escaped
	 */
	public static String renderToHtml(final String prefix, final boolean first, final RenderMode renderMode,
			final String tag, final String contentHtml, final Attribute... attrs) {
		StringBuilder b = new StringBuilder();
		if(!first) {
			b.append(prefix);
		}
		b.append("<").append(tag);
		for(Attribute a : attrs) {
			// Quotes in a value become &quot;, e.g. a"b renders as name="a&quot;b".
			b.append(" ").append(a.name).append("=\"").append(a.value.replace("\"", "&quot;")).append("\"");
		}
		switch(renderMode) {
		case Empty:
			// Empty ignores contentHtml, so it may be null here, e.g. <input type="text"/>.
			return b.append("/>").toString();
		case Block:
			b.append(">\n").append(contentHtml);
			// A newline is added only when missing, so the closing tag starts its own line; empty
			// content gives the opening tag line directly followed by the closing one.
			if(!contentHtml.isEmpty() && !contentHtml.endsWith("\n")) {
				b.append("\n");
			}
			return b.append(prefix).append("</").append(tag).append(">\n").toString();
		case InlineBlock:
			// InlineBlock ends with a newline; Inline (default) does not, so it stays in the text
			// flow.
			return b.append(">").append(contentHtml).append("</").append(tag).append(">\n").toString();
		default:
			return b.append(">").append(contentHtml).append("</").append(tag).append(">").toString();
		}
	}

	/**
	 * Concatenates the children, each rendered with the prefix. A non-empty prefix means a block
	 * context: there each child ends its own line.
	 */
	public static String toHtml(final String prefix, final List<ToHtml> children) {
		StringBuilder b = new StringBuilder();
		for(ToHtml child : children) {
			String s = child.toHtml(prefix);
			b.append(s);
			// An empty prefix means an inline context, where children are joined without line
			// breaks.
			if(!prefix.isEmpty() && !s.endsWith("\n")) {
				b.append("\n");
			}
		}
		return b.toString();
	}

}

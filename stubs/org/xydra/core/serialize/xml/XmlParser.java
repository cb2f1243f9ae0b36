/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.xml;

import org.xydra.base.minio.MiniReader;
import org.xydra.core.serialize.XydraElement;

/**
 * Parses an XML document into {@link XydraElement}s: elements, attributes, character data
 * (entity and char references, CDATA sections); the declaration, processing instructions,
 * comments and a DOCTYPE are skipped. Text of elements that have child elements is dropped. Line
 * ends are normalised to '\n' and whitespace chars in attribute values to spaces, as XML does.
 * Hand-written, not validating. GWT-translatable.
 */
public class XmlParser {

	private String s;

	private int pos;

	/**
	 * @param reader is read to its end, not closed
	 * @return the root element
	 * @throws IllegalArgumentException if the document is not well-formed as far as checked
	 */
	public XydraElement parse(final MiniReader reader) {
		this.s = reader.readAll();
		this.pos = 0;
		skipMisc();
		final XydraElement root = parseElement();
		skipMisc();
		if (this.pos < this.s.length()) {
			throw error("Content after the root element");
		}
		return root;
	}

	/** skips whitespace, declaration, processing instructions, comments and DOCTYPE */
	private void skipMisc() {
		while (true) {
			while (this.pos < this.s.length() && isWhitespace(this.s.charAt(this.pos))) {
				this.pos++;
			}
			if (this.s.startsWith("<?", this.pos)) {
				skipPast("?>");
			} else if (this.s.startsWith("<!--", this.pos)) {
				skipPast("-->");
			} else if (this.s.startsWith("<!DOCTYPE", this.pos)) {
				final int bracket = this.s.indexOf('[', this.pos);
				final int end = this.s.indexOf('>', this.pos);
				if (bracket >= 0 && bracket < end) {
					this.pos = bracket;
					skipPast("]");
				}
				skipPast(">");
			} else {
				return;
			}
		}
	}

	private void skipPast(final String end) {
		final int i = this.s.indexOf(end, this.pos);
		if (i < 0) {
			throw error("Missing '" + end + "'");
		}
		this.pos = i + end.length();
	}

	private static boolean isWhitespace(final char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	private XydraElement parseElement() {
		expect('<');
		final XydraElement element = new XydraElement(readName());
		while (true) {
			skipWhitespace();
			if (this.s.startsWith("/>", this.pos)) {
				this.pos += 2;
				return element;
			}
			if (peek() == '>') {
				this.pos++;
				break;
			}
			final String name = readName();
			skipWhitespace();
			expect('=');
			skipWhitespace();
			final char quote = peek();
			if (quote != '"' && quote != '\'') {
				throw error("Expected a quoted attribute value");
			}
			this.pos++;
			final StringBuilder value = new StringBuilder();
			while (peek() != quote) {
				final char c = this.s.charAt(this.pos);
				if (c == '&') {
					readReference(value);
				} else if (c == '<') {
					throw error("'<' in attribute value");
				} else {
					value.append(isWhitespace(c) ? ' ' : c);
					this.pos++;
				}
			}
			this.pos++;
			element.setAttribute(name, value.toString());
		}
		final StringBuilder text = new StringBuilder();
		while (true) {
			if (this.s.startsWith("</", this.pos)) {
				this.pos += 2;
				final String name = readName();
				if (!name.equals(element.getType())) {
					throw error("End tag </" + name + "> does not match <" + element.getType() + ">");
				}
				skipWhitespace();
				expect('>');
				break;
			} else if (this.s.startsWith("<!--", this.pos)) {
				skipPast("-->");
			} else if (this.s.startsWith("<![CDATA[", this.pos)) {
				final int start = this.pos + 9;
				skipPast("]]>");
				appendNormalised(text, this.s.substring(start, this.pos - 3));
			} else if (this.s.startsWith("<?", this.pos)) {
				skipPast("?>");
			} else if (peek() == '<') {
				element.addChild(parseElement());
			} else if (peek() == '&') {
				readReference(text);
			} else {
				final int start = this.pos;
				while (this.pos < this.s.length() && this.s.charAt(this.pos) != '<'
						&& this.s.charAt(this.pos) != '&') {
					this.pos++;
				}
				appendNormalised(text, this.s.substring(start, this.pos));
			}
		}
		if (element.getChildren().isEmpty()) {
			element.setContent(text.toString());
		}
		return element;
	}

	/** appends raw text with "\r\n" and "\r" turned into "\n" */
	private static void appendNormalised(final StringBuilder b, final String raw) {
		b.append(raw.indexOf('\r') < 0 ? raw : raw.replace("\r\n", "\n").replace('\r', '\n'));
	}

	/** reads an entity or char reference at pos and appends its chars */
	private void readReference(final StringBuilder b) {
		final int end = this.s.indexOf(';', this.pos);
		if (end < 0) {
			throw error("Unterminated reference");
		}
		final String ref = this.s.substring(this.pos + 1, end);
		if (ref.startsWith("#")) {
			final int code;
			try {
				code = ref.startsWith("#x") ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
			} catch (final NumberFormatException e) {
				throw error("Bad char reference &" + ref + ";");
			}
			if (code >= 0x10000) {
				final int c = code - 0x10000;
				b.append((char) (0xD800 + (c >> 10))).append((char) (0xDC00 + (c & 0x3FF)));
			} else {
				b.append((char) code);
			}
		} else if (ref.equals("amp")) {
			b.append('&');
		} else if (ref.equals("lt")) {
			b.append('<');
		} else if (ref.equals("gt")) {
			b.append('>');
		} else if (ref.equals("quot")) {
			b.append('"');
		} else if (ref.equals("apos")) {
			b.append('\'');
		} else {
			throw error("Unknown entity &" + ref + ";");
		}
		this.pos = end + 1;
	}

	private String readName() {
		final int start = this.pos;
		while (this.pos < this.s.length()) {
			final char c = this.s.charAt(this.pos);
			if (isWhitespace(c) || c == '>' || c == '/' || c == '=' || c == '<' || c == '"' || c == '\'') {
				break;
			}
			this.pos++;
		}
		if (this.pos == start) {
			throw error("Expected a name");
		}
		return this.s.substring(start, this.pos);
	}

	private void skipWhitespace() {
		while (this.pos < this.s.length() && isWhitespace(this.s.charAt(this.pos))) {
			this.pos++;
		}
	}

	private char peek() {
		if (this.pos >= this.s.length()) {
			throw error("Unexpected end of document");
		}
		return this.s.charAt(this.pos);
	}

	private void expect(final char c) {
		if (peek() != c) {
			throw error("Expected '" + c + "'");
		}
		this.pos++;
	}

	private IllegalArgumentException error(final String message) {
		return new IllegalArgumentException(message + " at char " + this.pos);
	}

}

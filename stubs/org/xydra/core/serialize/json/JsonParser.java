/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xydra.base.minio.MiniReader;
import org.xydra.core.serialize.XydraElement;

/**
 * Parses JSON as written by {@link JsonOut} into {@link XydraElement}s: an object with a "$type"
 * member is a node; its "$children" array holds the child nodes, "$content" the text, every other
 * member with a string, number or boolean value is an attribute (kept as its text). Hand-written.
 * GWT-translatable.
 */
public class JsonParser {

	private String s;

	private int pos;

	/**
	 * @param reader is read to its end, not closed
	 * @return the root node
	 * @throws IllegalArgumentException if the text is no JSON or the root is no node
	 */
	public XydraElement parse(final MiniReader reader) {
		this.s = reader.readAll();
		this.pos = 0;
		final Object value = parseValue();
		skipWhitespace();
		if (this.pos < this.s.length()) {
			throw error("Content after the JSON value");
		}
		return toElement(value);
	}

	@SuppressWarnings("unchecked")
	private XydraElement toElement(final Object value) {
		if (!(value instanceof Map) || !(((Map<String, Object>) value).get(JsonOut.TYPE) instanceof String)) {
			throw new IllegalArgumentException("Expected a JSON object with a \"" + JsonOut.TYPE + "\" member");
		}
		final Map<String, Object> map = (Map<String, Object>) value;
		final XydraElement element = new XydraElement((String) map.get(JsonOut.TYPE));
		for (final Map.Entry<String, Object> e : map.entrySet()) {
			final String key = e.getKey();
			final Object v = e.getValue();
			if (key.equals(JsonOut.CHILDREN) && v instanceof List) {
				for (final Object child : (List<Object>) v) {
					element.addChild(toElement(child));
				}
			} else if (key.equals(JsonOut.CONTENT) && v instanceof String) {
				element.setContent((String) v);
			} else if (!key.equals(JsonOut.TYPE) && v instanceof String) {
				element.setAttribute(key, (String) v);
			}
		}
		return element;
	}

	/** @return a Map, List, String (also for numbers and booleans, as their text) or null */
	private Object parseValue() {
		skipWhitespace();
		final char c = peek();
		if (c == '{') {
			this.pos++;
			final Map<String, Object> map = new LinkedHashMap<String, Object>();
			skipWhitespace();
			if (peek() == '}') {
				this.pos++;
				return map;
			}
			while (true) {
				skipWhitespace();
				if (peek() != '"') {
					throw error("Expected a member name");
				}
				final String key = parseString();
				skipWhitespace();
				expect(':');
				map.put(key, parseValue());
				skipWhitespace();
				if (peek() == ',') {
					this.pos++;
				} else {
					expect('}');
					return map;
				}
			}
		} else if (c == '[') {
			this.pos++;
			final List<Object> list = new ArrayList<Object>();
			skipWhitespace();
			if (peek() == ']') {
				this.pos++;
				return list;
			}
			while (true) {
				list.add(parseValue());
				skipWhitespace();
				if (peek() == ',') {
					this.pos++;
				} else {
					expect(']');
					return list;
				}
			}
		} else if (c == '"') {
			return parseString();
		} else if (this.s.startsWith("null", this.pos)) {
			this.pos += 4;
			return null;
		} else if (this.s.startsWith("true", this.pos)) {
			this.pos += 4;
			return "true";
		} else if (this.s.startsWith("false", this.pos)) {
			this.pos += 5;
			return "false";
		} else if (c == '-' || c >= '0' && c <= '9') {
			final int start = this.pos;
			while (this.pos < this.s.length() && "+-0123456789.eE".indexOf(this.s.charAt(this.pos)) >= 0) {
				this.pos++;
			}
			return this.s.substring(start, this.pos);
		}
		throw error("Unexpected '" + c + "'");
	}

	private String parseString() {
		expect('"');
		final StringBuilder b = new StringBuilder();
		while (true) {
			final char c = peek();
			this.pos++;
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			final char e = peek();
			this.pos++;
			switch (e) {
			case 'n':
				b.append('\n');
				break;
			case 'r':
				b.append('\r');
				break;
			case 't':
				b.append('\t');
				break;
			case 'b':
				b.append('\b');
				break;
			case 'f':
				b.append('\f');
				break;
			case 'u':
				if (this.pos + 4 > this.s.length()) {
					throw error("Bad \\u escape");
				}
				try {
					b.append((char) Integer.parseInt(this.s.substring(this.pos, this.pos + 4), 16));
				} catch (final NumberFormatException ex) {
					throw error("Bad \\u escape");
				}
				this.pos += 4;
				break;
			default:
				// '"', '\\' and '/'
				b.append(e);
			}
		}
	}

	private void skipWhitespace() {
		while (this.pos < this.s.length()) {
			final char c = this.s.charAt(this.pos);
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
				return;
			}
			this.pos++;
		}
	}

	private char peek() {
		if (this.pos >= this.s.length()) {
			throw error("Unexpected end of JSON");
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

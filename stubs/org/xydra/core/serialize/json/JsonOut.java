/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.json;

import java.util.ArrayList;
import java.util.List;

import org.xydra.base.minio.MiniWriter;
import org.xydra.core.serialize.XydraOut;

/**
 * Writes nodes as JSON: each node is an object with its type under "$type", its attributes as
 * members (numeric ones as numbers), its text content under "$content" and its children as an
 * array under "$children", e.g. <code>{"$type":"xmodel","id":"m","$children":[...]}</code>. Read
 * back with {@link JsonParser}. GWT-translatable.
 */
public class JsonOut extends XydraOut {

	static final String TYPE = "$type";

	static final String CONTENT = "$content";

	static final String CHILDREN = "$children";

	/** for each open node: whether its children array has been started */
	private final List<Boolean> hasChildren = new ArrayList<Boolean>();

	public JsonOut(final MiniWriter writer) {
		super(writer);
	}

	@Override
	public void open(final String type) {
		final int depth = this.hasChildren.size();
		if (depth > 0) {
			if (this.hasChildren.get(depth - 1)) {
				this.writer.write(",");
			} else {
				this.writer.write(sep() + quote(CHILDREN) + colon() + "[");
				this.hasChildren.set(depth - 1, true);
			}
			newLine(depth);
		}
		this.writer.write("{" + quote(TYPE) + colon() + quote(type));
		this.hasChildren.add(false);
	}

	private String sep() {
		return this.whitespace ? ", " : ",";
	}

	private String colon() {
		return this.whitespace ? ": " : ":";
	}

	@Override
	public void attribute(final String name, final String value) {
		this.writer.write(sep() + quote(name) + colon() + quote(value));
	}

	@Override
	public void attribute(final String name, final long value) {
		this.writer.write(sep() + quote(name) + colon() + value);
	}

	@Override
	public void content(final String text) {
		this.writer.write(sep() + quote(CONTENT) + colon() + quote(text));
	}

	@Override
	public void close() {
		final int depth = this.hasChildren.size() - 1;
		if (this.hasChildren.remove(depth)) {
			newLine(depth);
			this.writer.write("]");
		}
		this.writer.write("}");
		if (depth == 0 && this.whitespace) {
			this.writer.write("\n");
		}
	}

	/** @return s as a JSON string literal */
	static String quote(final String s) {
		final StringBuilder b = new StringBuilder(s.length() + 2);
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					final String hex = Integer.toHexString(c);
					b.append("\\u").append("0000".substring(hex.length())).append(hex);
				} else {
					b.append(c);
				}
			}
		}
		return b.append('"').toString();
	}

}

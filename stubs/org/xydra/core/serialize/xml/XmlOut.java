/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.xml;

import java.util.ArrayList;
import java.util.List;

import org.xydra.base.minio.MiniWriter;
import org.xydra.core.serialize.XydraOut;

/**
 * Writes nodes as an XML document (UTF-8 declaration, one element per node, attributes as XML
 * attributes, text content as character data). Read back with {@link XmlParser}.
 * GWT-translatable.
 */
public class XmlOut extends XydraOut {

	/** names of the open elements */
	private final List<String> open = new ArrayList<String>();

	/** for each open element: whether it has child elements */
	private final List<Boolean> hasChildren = new ArrayList<Boolean>();

	/** the start tag of the innermost element still lacks its '>' */
	private boolean startTagOpen = false;

	private boolean started = false;

	public XmlOut(final MiniWriter writer) {
		super(writer);
	}

	@Override
	public void open(final String type) {
		if (!this.started) {
			this.writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			this.started = true;
			newLine(0);
		}
		endStartTag();
		final int depth = this.open.size();
		if (depth > 0) {
			this.hasChildren.set(depth - 1, true);
			newLine(depth);
		}
		this.writer.write("<" + type);
		this.open.add(type);
		this.hasChildren.add(false);
		this.startTagOpen = true;
	}

	private void endStartTag() {
		if (this.startTagOpen) {
			this.writer.write(">");
			this.startTagOpen = false;
		}
	}

	@Override
	public void attribute(final String name, final String value) {
		final String enc = XmlEncoder.encode(value).replace("\t", "&#x9;").replace("\n", "&#xA;");
		this.writer.write(" " + name + "=\"" + enc + "\"");
	}

	@Override
	public void attribute(final String name, final long value) {
		attribute(name, String.valueOf(value));
	}

	@Override
	public void content(final String text) {
		endStartTag();
		this.writer.write(XmlEncoder.encode(text));
	}

	@Override
	public void close() {
		final int depth = this.open.size() - 1;
		final String type = this.open.remove(depth);
		final boolean children = this.hasChildren.remove(depth);
		if (this.startTagOpen) {
			this.writer.write("/>");
			this.startTagOpen = false;
		} else {
			if (children) {
				newLine(depth);
			}
			this.writer.write("</" + type + ">");
		}
		if (depth == 0 && this.whitespace) {
			this.writer.write("\n");
		}
	}

}

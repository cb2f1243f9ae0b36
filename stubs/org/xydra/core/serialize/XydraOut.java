/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize;

import org.xydra.base.minio.MiniWriter;

/**
 * Writes a tree of nodes (see {@link XydraElement}) as a document to a {@link MiniWriter}: open a
 * node, write its attributes, then either its text content or its child nodes, then close it.
 * The caller flushes and closes the writer. GWT-translatable.
 */
public abstract class XydraOut {

	protected final MiniWriter writer;

	/** put each child node on a new line */
	protected boolean whitespace = false;

	/** indent the new lines by nesting depth */
	protected boolean indent = false;

	protected XydraOut(final MiniWriter writer) {
		this.writer = writer;
	}

	/**
	 * @param whitespace put each child node on a new line
	 * @param indent indent these lines with one tab per nesting level
	 */
	public void enableWhitespace(final boolean whitespace, final boolean indent) {
		this.whitespace = whitespace;
		this.indent = indent;
	}

	/** Starts a node, as the next child of the open node or as the root */
	public abstract void open(String type);

	/** Adds an attribute to the node just opened */
	public abstract void attribute(String name, String value);

	/** Adds a numeric attribute to the node just opened */
	public abstract void attribute(String name, long value);

	/** Sets the text content of the node just opened (which gets no children) */
	public abstract void content(String text);

	/** Ends the open node */
	public abstract void close();

	/** Writes a line break and the indentation for the given depth, if enabled */
	protected void newLine(final int depth) {
		if (this.whitespace) {
			this.writer.write("\n");
			if (this.indent) {
				final StringBuilder b = new StringBuilder();
				for (int i = 0; i < depth; i++) {
					b.append('\t');
				}
				this.writer.write(b.toString());
			}
		}
	}

}

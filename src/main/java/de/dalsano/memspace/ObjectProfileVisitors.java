package de.dalsano.memspace;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;

import de.dalsano.memspace.IObjectProfileNode.INodeVisitor;

/**
 * Factory for node visitors used with {@link IObjectProfileNode#traverse}.
 */
final class ObjectProfileVisitors {

	private ObjectProfileVisitors() {
	}

	/**
	 * A visitor that writes one line per node, indented by its path length: size in bytes, share
	 * of the root's size, name and (for object nodes) type and refcount if shared. Example:
	 * {@code   48 (25.0%) -> com.x.Foo#items : ArrayList}. The writer is flushed after the root
	 * node.
	 * 
	 * @param out
	 *            where the lines go
	 * @param indent
	 *            one indentation step; null means two spaces
	 * @param format
	 *            format of the share of the root; null means "0.0%"
	 * @param shortClassNames
	 *            if true, type names are printed without their package
	 * @return the printing visitor
	 */
	static INodeVisitor newDefaultNodePrinter(final Writer out, final String indent, final DecimalFormat format,
	        final boolean shortClassNames) {
		final String step = indent == null ? "  " : indent;
		final DecimalFormat percent = format == null ? new DecimalFormat("0.0%") : format;
		return new INodeVisitor() {

			@Override
			public void postvisit(final IObjectProfileNode node) {
				// Only the node without parent flushes, so the writer is flushed once per root;
				// this override declares no IOException, hence the unchecked wrapper.
				if (node.parent() == null) {
					try {
						out.flush();
					} catch (final IOException e) {
						throw new RuntimeException(e);
					}
				}
			}

			@Override
			public void previsit(final IObjectProfileNode node) throws IOException {
				final StringBuilder line = new StringBuilder();
				// One step per ancestor; the root gets no indent.
				for (int i = node.pathlength(); i > 0; --i) {
					line.append(step);
				}
				line.append(node.size()).append(" (")
				        .append(percent.format((double) node.size() / node.root().size())).append(") ");
				if (node.object() == null) {
					line.append(node.name());
				} else {
					line.append("-> ").append(node.name()).append(" : ")
					        .append(ObjectProfiler.typeName(node.object().getClass(), shortClassNames));
					if (node.refcount() > 1) {
						line.append(" (refcount=").append(node.refcount()).append(')');
					}
				}
				line.append('\n');
				out.write(line.toString());
			}
		};
	}
}

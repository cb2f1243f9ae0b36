package de.dalsano.memspace;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base of all profile nodes: holds the parent and the size and walks the parent chain. Nodes sort
 * largest size first, so a node's children list the biggest parts of the graph first.
 */
abstract class AbstractProfileNode implements IObjectProfileNode, Comparable<AbstractProfileNode> {

	static final IObjectProfileNode[] EMPTY_OBJECTPROFILENODE_ARRAY = new IObjectProfileNode[0];

	final IObjectProfileNode parent;

	/**
	 * Size in bytes; an ObjectProfileNode uses it as its child count until finish() has run.
	 */
	int size;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the node's parent or {@code null} for the root node.
	 */
	AbstractProfileNode(final IObjectProfileNode parent) {
		this.parent = parent;
	}

	/**
	 * Larger sizes come first; equal sizes keep their order in a stable sort.
	 */
	@Override
	public int compareTo(final AbstractProfileNode other) {
		// Arguments reversed for descending order; Integer.compare also avoids the overflow that
		// subtracting sizes could cause.
		return Integer.compare(other.size, this.size);
	}

	@Override
	public String dump() throws IOException {
		final StringWriter sw = new StringWriter();
		final PrintWriter out = new PrintWriter(sw);
		// Default printer: two-space indent, "0.0%" shares and full class names.
		traverse(null, ObjectProfileVisitors.newDefaultNodePrinter(out, null, null, false));
		out.flush();
		return sw.toString();
	}

	@Override
	public IObjectProfileNode parent() {
		return this.parent;
	}

	@Override
	public IObjectProfileNode[] path() {
		// One slot per ancestor plus this node, filled from the end: index 0 holds the root, the
		// last index this node.
		final IObjectProfileNode[] path = new IObjectProfileNode[pathlength() + 1];
		IObjectProfileNode n = this;
		for (int i = path.length - 1; i >= 0; --i) {
			path[i] = n;
			n = n.parent();
		}
		return path;
	}

	@Override
	public int pathlength() {
		int length = 0;
		// The root has length 0, its children 1, and so on.
		for (IObjectProfileNode p = this.parent; p != null; p = p.parent()) {
			++length;
		}
		return length;
	}

	@Override
	public IObjectProfileNode root() {
		IObjectProfileNode n = this;
		while (n.parent() != null) {
			n = n.parent();
		}
		return n;
	}

	@Override
	public int size() {
		return this.size;
	}
}

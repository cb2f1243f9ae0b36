package de.dalsano.memspace;

import java.io.IOException;
import java.util.Arrays;

/**
 * A node that represents a profiled object, reached via a link from its parent.
 */
final class ObjectProfileNode extends AbstractProfileNode {

	IObjectProfileNode[] children;
	final ILink link;
	final Object object;

	/**
	 * Starts at 1 for the root or the first reference to the object.
	 */
	int refcount;
	AbstractShellProfileNode shell;

	/**
	 * Constructor.
	 * 
	 * @param p
	 *            this node's parent or {@code null} for the root node.
	 * @param o
	 *            the node's object.
	 * @param l
	 *            the link refering to the object.
	 */
	ObjectProfileNode(final ObjectProfileNode p, final Object o, final ILink l) {

		super(p);
		this.object = o;
		this.link = l;
		this.refcount = 1; // root node or first node reference
		this.children = EMPTY_OBJECTPROFILENODE_ARRAY;
	}

	/**
	 * Add an object reference.
	 * 
	 * @param n
	 *            the node pointing to the object.
	 */
	void addFieldRef(final IObjectProfileNode n) {

		// While the tree is built, size counts the used child slots. Capacity doubles from 0 to 1,
		// 2, 4 and so on. Example: adding a fifth child to four full slots grows the array to 8.
		IObjectProfileNode[] adj = this.children;
		final int adjlen = adj.length;
		if (this.size >= adjlen) {
			final IObjectProfileNode[] newadj = new IObjectProfileNode[Math.max(1, adjlen << 1)];
			System.arraycopy(adj, 0, newadj, 0, adjlen);
			adj = newadj;
			this.children = newadj;
		}
		adj[this.size++] = n;
	}

	@Override
	public IObjectProfileNode[] children() {

		return this.children;
	}

	/**
	 * Run once, after all children are added. It trims the array to the used count and sorts it,
	 * which requires comparable nodes. It then replaces the child count in size with the sum of
	 * the child sizes, so calling it again would corrupt size. With no children, size is left
	 * unchanged.
	 */
	void finish() {
		final int childCount = this.size;
		if (childCount > 0) {
			if (childCount < this.children.length) { // trim the children down to the used size
				final IObjectProfileNode[] newadj = new IObjectProfileNode[childCount];
				System.arraycopy(this.children, 0, newadj, 0, childCount);
				this.children = newadj;
			}
			Arrays.sort(this.children);
			int size = 0;
			for (int i = 0; i < childCount; ++i) {
				size += this.children[i].size();
			}
			this.size = size;
		}
	}

	@Override
	public String name() {
		return this.link == null ? "<INPUT>" : this.link.name();
	}

	@Override
	public Object object() {
		return this.object;
	}

	@Override
	public int refcount() {
		return this.refcount;
	}

	@Override
	public IObjectProfileNode shell() {
		return this.shell;
	}

	@Override
	public boolean traverse(final INodeFilter filter, final INodeVisitor visitor) throws IOException {
		// Children are visited in their array order, which is the sorted order once finish has
		// run. A rejected node's subtree is skipped.
		if (visitor != null && (filter == null || filter.accept(this))) {
			visitor.previsit(this);
			for (final IObjectProfileNode n : this.children) {
				n.traverse(filter, visitor);
			}
			visitor.postvisit(this);
			return true;
		}
		return false;
	}
}

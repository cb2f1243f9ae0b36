/*
 * Base for shell nodes, which stand for a container's own storage rather than a referenced object:
 * they are leaves with no children, no object, no shell and a reference count of 0.
 */
package de.dalsano.memspace;

import java.io.IOException;

/**
 * The node that represents containers (object, array) members.
 */
abstract class AbstractShellProfileNode extends AbstractProfileNode {

	/**
	 * Constructor.
	 * 
	 * @param p
	 *            the node's parent.
	 */
	AbstractShellProfileNode(final IObjectProfileNode p) {

		super(p);
	}

	@Override
	public final IObjectProfileNode[] children() {

		return EMPTY_OBJECTPROFILENODE_ARRAY;
	}

	@Override
	public final Object object() {

		return null;
	}

	@Override
	public final int refcount() {

		return 0; // Invalid
	}

	@Override
	public final IObjectProfileNode shell() {

		return null;
	}

	/**
	 * A null visitor visits nothing and returns false; an accepted shell gets previsit and
	 * postvisit back to back because it has no children.
	 */
	@Override
	public final boolean traverse(final INodeFilter filter, final INodeVisitor visitor) throws IOException {

		if (visitor != null && (filter == null || filter.accept(this))) {
			visitor.previsit(this);
			visitor.postvisit(this);
			return true;
		}
		return false;
	}
}

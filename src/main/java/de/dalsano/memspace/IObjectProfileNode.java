package de.dalsano.memspace;

import java.io.IOException;

interface IObjectProfileNode {

	/**
	 * A rejected node is not visited, and neither are its descendants.
	 */
	public static interface INodeFilter {

		boolean accept(IObjectProfileNode node);
	}

	/**
	 * previsit runs before a node's children and postvisit after them. An IOException from
	 * previsit ends the whole traversal.
	 */
	public static interface INodeVisitor {

		void postvisit(IObjectProfileNode node);

		void previsit(IObjectProfileNode node) throws IOException;
	}

	/**
	 * Returns this node's children.
	 * 
	 * @return This node's children.
	 */
	IObjectProfileNode[] children();

	/**
	 * Dumps the node's profile to a string.
	 * 
	 * @return the profile's string representation.
	 */
	String dump() throws IOException;

	/**
	 * Returns this node's name. Typically this is the object field's name that references (or "links") the referenced
	 * object.
	 * <p>
	 * Note that the name of the root object is "&lt;INPUT&gt;" and array elements get "[" + index + "]" appended to
	 * the name of their container.
	 * 
	 * @return This node's name.
	 */
	String name();

	/**
	 * Returns this node's referenced object.
	 * 
	 * @return This node's referenced object.
	 */
	Object object();

	/**
	 * Returns this node's parent. Only the root node has no parent, which is denoted by {@code null}.
	 * 
	 * @return This node's parent or {@code null} for the root node.
	 */
	IObjectProfileNode parent();

	/**
	 * Returns this node's path from the root, ending with {@code this}, indexed from 0.
	 * 
	 * @return This node's path.
	 */
	IObjectProfileNode[] path();

	/**
	 * Returns the length of the path
	 * 
	 * @return this node's path length; the root node has path length 0, its children 1
	 */
	int pathlength();

	/**
	 * Returns the reference count of the referenced object.
	 * 
	 * @return The reference count or 0 for shell nodes.
	 */
	int refcount();

	/**
	 * Returns the root node.
	 * 
	 * @return This node's root node.
	 */
	IObjectProfileNode root();

	/**
	 * Returns the node's shell.
	 * 
	 * @return This node's shell.
	 */
	IObjectProfileNode shell();

	/**
	 * @return the size of this node in bytes
	 */
	int size();

	/**
	 * Traverse the nodes in this subtree starting with {@code this} in parent-to-child order.
	 * 
	 * @param filter
	 *            the filter to filter nodes.
	 * @param visitor
	 *            the visitor to visit the accepted nodes.
	 */
	boolean traverse(INodeFilter filter, INodeVisitor visitor) throws IOException;
}

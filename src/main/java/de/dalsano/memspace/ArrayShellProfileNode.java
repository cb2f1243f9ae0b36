package de.dalsano.memspace;

/**
 * A node that represents an array.
 */
final class ArrayShellProfileNode extends AbstractShellProfileNode {

	private final int length;
	private final Class<?> type;

	/**
	 * Constructor.
	 * 
	 * @param p
	 *            the node's parent.
	 * @param c
	 *            the array's class.
	 * @param l
	 *            the array's length.
	 */
	ArrayShellProfileNode(final IObjectProfileNode p, final Class<?> c, final int l) {

		super(p);
		this.type = c;
		this.length = l;
	}

	/**
	 * Example: a three-element array reports "length=3"; ObjectProfiler.typeName supplies the type
	 * part.
	 */
	@Override
	public String name() {

		return "<shell: " + ObjectProfiler.typeName(this.type, false) + ", length=" + this.length + ">";
	}
}

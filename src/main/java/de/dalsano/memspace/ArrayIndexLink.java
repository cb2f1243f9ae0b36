package de.dalsano.memspace;

/**
 * A link to an array element.
 */
final class ArrayIndexLink implements ILink {

	private final ILink container;
	private final int index;

	/**
	 * Constructor.
	 * 
	 * @param container
	 *            the link of the array's container.
	 * @param index
	 *            the index of the array element this link points to.
	 */
	ArrayIndexLink(final ILink container, final int index) {

		this.container = container;
		this.index = index;
	}

	/**
	 * Walks nested array links innermost-first, prepending "[index]" each time. Example: element 2
	 * of element 0 of field data gives "data[0][2]". A chain ending in null gets "<INPUT>".
	 */
	@Override
	public String name() {
		final StringBuffer s = new StringBuffer();
		ILink l;
		for (l = this; l instanceof ArrayIndexLink;) {
			final ArrayIndexLink asl = (ArrayIndexLink) l;
			s.insert(0, ']');
			s.insert(0, asl.index);
			s.insert(0, '[');
			l = asl.container;
		}
		s.insert(0, l != null ? l.name() : "<INPUT>");
		return s.toString();
	}
}

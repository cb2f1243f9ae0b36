package de.dalsano.memspace;

import de.dalsano.memspace.IObjectProfileNode.INodeFilter;

/**
 * Factory for node filters used with {@link IObjectProfileNode#traverse}.
 */
final class ObjectProfileFilters {

	private ObjectProfileFilters() {
	}

	/**
	 * @param fraction
	 *            e.g. 0.1 keeps nodes with at least a tenth of the root's size
	 * @return a filter accepting nodes whose size is at least {@code fraction} of the root's size
	 */
	static INodeFilter newSizeFractionFilter(final double fraction) {
		return new INodeFilter() {

			@Override
			public boolean accept(final IObjectProfileNode node) {
				// Compared with the root, not the parent: with a root of 1000 bytes and fraction
				// 0.1, any node of 100 bytes or more passes at any depth; fraction 0 accepts all.
				return node.size() >= fraction * node.root().size();
			}
		};
	}
}

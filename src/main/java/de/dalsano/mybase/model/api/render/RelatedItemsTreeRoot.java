/*
 * Ordered list of relation entries at the top of the related-items tree; add ignores an entry
 * equal (same id and inverse flag) to one already held, and sort orders entries by
 * RenderRel.compareTo.
 */
package de.dalsano.mybase.model.api.render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RelatedItemsTreeRoot {

	private final List<RenderRel> rels = new ArrayList<>();

	public void add(RenderRel rr) {
		if (!rels.contains(rr))
			rels.add(rr);
	}

	public Collection<RenderRel> getRels() {
		return this.rels;
	}

	void sort() {
		Collections.sort(this.rels);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (RenderRel r : rels) {
			b.append("Relation: " + r.toString() + "\n");
		}
		return b.toString();
	}
}

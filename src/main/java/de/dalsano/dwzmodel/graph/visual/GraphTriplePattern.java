package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.itemset.CDS;

import org.xydra.base.XId;

/**
 * Helper class to index logical patterns described by triples with one open
 * place; to be used during the simplification of {@link VisualGraph}s.
 */
class GraphTriplePattern {
	/**
	 * Only p and o are stored; the open place is the subject.
	 */
	XId p;
	XId o;

	public GraphTriplePattern(XId p, XId o) {
		this.p = p;
		this.o = o;
	}

	public boolean isTypePattern() {
		return this.p.equals(CDS.INSTANCE.hasType) || this.p.equals(CDS.INSTANCE.hasInstance);
	}

	@Override
	public int hashCode() {
		// Sum of hashes is symmetric, so (a, b) and (b, a) collide, though equals still tells them
		// apart.
		return this.p.hashCode() + this.o.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GraphTriplePattern) {
			GraphTriplePattern o = (GraphTriplePattern)obj;
			return this.p.equals(o.p) && this.o.equals(o.o);
		}
		return false;
	}

}

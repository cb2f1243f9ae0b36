/*
 * Holds an accumulated score for one relation id, plus a flag marking inferred links. Instances
 * sort in ascending order of score, with ties broken by relation id.
 */
package de.dalsano.dwzmodel.graph2.calc;

import org.xydra.base.IHasXId;
import org.xydra.base.XId;

class LinkInfo implements Comparable<LinkInfo> {

	boolean inferred = false;

	private final XId p;

	double tripleScore = 0;

	public LinkInfo(XId p) {
		this.p = p;
	}

	public XId getRelation() {
		return this.p;
	}

	public void addScore(double score) {
		this.tripleScore += score;
	}

	/**
	 * The signum of the score difference maps to -1, 0 or 1. Scores 2.5 and 1.0 give 1, so the
	 * higher-scored info sorts later.
	 */
	@Override
    public int compareTo(LinkInfo o) {
		// ascending by score, then by relation
		int i = (int)Math.signum(getScore() - o.getScore());
		if (i != 0) {
			return i;
		}
		return this.p.compareTo(o.p);
    }

	/**
	 * Compares the relation id against the id of any IHasXId. The score and inferred flag play no
	 * part.
	 */
	@Override
    public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof IHasXId))
			return false;
		IHasXId other = (IHasXId)obj;
		if (this.p == null) {
			if (other.getId() != null)
				return false;
		} else if (!this.p.equals(other.getId()))
			return false;
		return true;
    }

	public double getScore() {
		return this.tripleScore;
	}

	@Override
    public int hashCode() {
		return this.p.hashCode();
    }

	@Override
	public String toString() {
		return "LinkInfo [p=" + this.p + ", inferred=" + this.inferred + ", tripleScore=" + this.tripleScore + "]";
	}

}

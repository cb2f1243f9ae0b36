/*
 * A subject-predicate-object triple in which null acts as a wildcard, carrying a mutable score.
 * Equality and hashing use only the three positions, while ordering puts higher scores first.
 * contains tests whether one pattern matches another position by position, treating null as "any".
 */
package de.dalsano.dwzmodel.graph2.calc;

public class TriplePattern<K, L, M> implements Comparable<TriplePattern<K, L, M>> {

	private K s;
	private L p;
	private M o;

	@Override
	public String toString() {
		return "(" + (this.s == null ? "*" : this.s) + "," + (this.p == null ? "*" : this.p) + ","
		        + (this.o == null ? "*" : this.o) + ")";
	}

	/**
	 * Only s, p and o feed the hash, matching equals. The score is left out, so adding to it does
	 * not change a pattern's hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.o == null ? 0 : this.o.hashCode());
		result = prime * result + (this.p == null ? 0 : this.p.hashCode());
		result = prime * result + (this.s == null ? 0 : this.s.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses exact class comparison, so a LinkPattern never equals a plain TriplePattern with
		// the same positions.
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("unchecked")
		TriplePattern<K, L, M> other = (TriplePattern<K, L, M>)obj;
		if (this.o == null) {
			if (other.o != null)
				return false;
		} else if (!this.o.equals(other.o))
			return false;
		if (this.p == null) {
			if (other.p != null)
				return false;
		} else if (!this.p.equals(other.p))
			return false;
		if (this.s == null) {
			if (other.s != null)
				return false;
		} else if (!this.s.equals(other.s))
			return false;
		return true;
	}

	public TriplePattern(K s, L p, M o) {
		this.s = s;
		this.p = p;
		this.o = o;
	}

    /**
     * A null position in this pattern matches any value, so (*,p,*) contains (s,p,o) but not
     * (s,q,o).
     */
    boolean contains(TriplePattern<K, L, M> other) {

        boolean containsS = this.s == null || this.s.equals(other.s);
        boolean containsP = this.p == null || this.p.equals(other.p);
        boolean containsO = this.o == null || this.o.equals(other.o);

        return containsS && containsP && containsO;
    }

	public K s() {
		return this.s;
	}

	public L p() {
		return this.p;
	}

	public M o() {
		return this.o;
	}

	@Override
	public TriplePattern<K, L, M> clone() {
		return new TriplePattern<K, L, M>(this.s, this.p, this.o);
	}

	public void setS(K s) {
		this.s = s;
	}

	public void setP(L p) {
		this.p = p;
	}

	public void setO(M o) {
		this.o = o;
	}

	/**
	 * Not part of equals or hashCode, but it is the first key in compareTo.
	 */
	private double score = 0;

	public double getScore() {
		return this.score;
	}

	public void addScore(double d) {
		this.score += d;
	}

	/**
	 * Score 3 against score 1 gives signum(1 - 3) = -1, so the higher-scored pattern comes first.
	 */
	@Override
	public int compareTo(TriplePattern<K, L, M> o) {
		// higher scores first
		int i = (int)Math.signum(o.getScore() - this.getScore());
		if (i != 0) {
			return i;
		}
		// then wildcards last, checking s, then p, then o
		i = compare(s(), o.s());
		if (i != 0) {
			return i;
		}
		i = compare(p(), o.p());
		if (i != 0) {
			return i;
		}
		i = compare(o(), o.o());
		if (i != 0) {
			return i;
		}
		// compare string representations
		return this.toString().compareTo(o.toString());
	}

	/**
	 * Only null-ness matters here: a bound value sorts before a wildcard, and two bound values
	 * compare equal. That leaves such ties to the toString comparison.
	 */
	private static int compare(Object a, Object b) {
		if (a == null) {
			if (b == null) {
				return 0;
			}

			return 1;
		}
		if (b == null) {
			return -1;
		}

		return 0;
	}

}

/*
 * In-memory statement: an entity that keeps a fixed subject, predicate and object, and serves both
 * as IStatement and as CTriple. Equality and hashing use only the triple and ignore the statement
 * id, and the KeyKeyEntryTuple helpers used by equals and hashCode compare the triple as key, key
 * and entry.
 */
package de.dalsano.itemset.impl.mem;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.itemset.IStatement;

import java.io.Serializable;

import org.xydra.base.XId;
import org.xydra.index.query.KeyKeyEntryTuple;

public class StatementMem extends AbstractEntityMem implements IStatement, CTriple, Serializable {

	private final XId s;
	private final XId p;
	private final XId o;
	private int hash = 0;

	public StatementMem(ItemSetMem itemSet, XId id, XId s, XId p, XId o) {
		super(itemSet, id);
		this.s = s;
		this.p = p;
		this.o = o;
	}

	/* lazily computed and cached; 0 means not yet computed */
	@Override
    public int hashCode() {
		if(this.hash==0) {
	       this.hash = KeyKeyEntryTuple.hashCode(s(), p(), o());
		}
		return this.hash;
    }

	@Override
    public boolean equals(Object o) {
		// Any CTriple with the same subject, predicate and object is equal, whatever its id or
		// class.
		if(o instanceof CTriple) {
			CTriple other = (CTriple) o;
			return KeyKeyEntryTuple.equals(s(), other.s(), this.p, other.p(), o(), other.o());
		}
	    return false;
    }

	@Override
	public String toDebugString() {
		return "stmt " + getId() + " (" +s()+","+p()+","+o()+")";
	}

	@Override
	public XId getEntry() {
		return this.o;
	}

	@Override
	public XId getKey1() {
		return this.s;
	}

	@Override
	public XId getKey2() {
		return this.p;
	}

	@Override
	public XId s() {
	    return this.s;
	}

	@Override
	public XId p() {
	    return this.p;
	}

	@Override
	public XId o() {
	    return this.o;
	}

	@Override
	public CTriple getTriple() {
		// The statement itself serves as its triple.
		return this;
	}

}

/*
 * Holds three ids as an immutable tuple, plus a map of attribute values that can change. Equality
 * and hashing go through KeyKeyEntryTuple over the three ids only, so attributes never affect
 * equality. The s, p and o ids are also exposed as key 1, key 2 and entry for index-style access.
 */
package de.dalsano.cmodel.fact.impl.mem;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IHasAttributes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.util.DumpUtilsBase;
import org.xydra.base.value.XValue;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class MemoryCTriple implements CTriple, IHasAttributes {
	private final XId o;
	private final XId p;
	private final XId s;
	/**
	 * Starts as null and is created by atts() on first use, so triples that never touch attributes
	 * carry no map.
	 */
	private Map<XId, XValue> atts;

	public MemoryCTriple(XId s, XId p, XId o) {
		// These checks only run when assertions are enabled; otherwise a null id is stored without
		// complaint.
		assert s != null;
		assert p != null;
		assert o != null;
		this.s = s;
		this.p = p;
		this.o = o;
	}

	/**
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		// Comparing exact classes means a subclass instance is never equal to a MemoryCTriple,
		// which keeps equals symmetric.
		if(getClass() != obj.getClass()) {
			return false;
		}
		final MemoryCTriple other = (MemoryCTriple) obj;
		// Attributes are left out of the comparison, so a HashSet of triples keeps only one of two
		// triples with the same ids but different attributes.
		return KeyKeyEntryTuple.equals(this.s, other.s, this.p, other.p, this.o, other.o);
	}

	@Override
	public XId o() {
		return this.o;
	}

	@Override
	public XId p() {
		return this.p;
	}

	@Override
	public XId s() {
		return this.s;
	}

	/**
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return KeyKeyEntryTuple.hashCode(this.s, this.p, this.o);
	}

	@Override
	public String toString() {
		return "(" + this.s + ", " + this.p + ", " + this.o + ")";
	}

	@Override
	public XId getEntry() {
		return o();
	}

	@Override
	public XId getKey1() {
		return s();
	}

	@Override
	public XId getKey2() {
		return p();
	}

	@Override
	public XValue getAttribute(final XId attributeId) {
		return atts().get(attributeId);
	}

	/**
	 * Any call creates the map, including read-only ones such as getAttribute, attributes and
	 * dump.
	 */
	private Map<XId, XValue> atts() {
		if(this.atts == null) {
			this.atts = new HashMap<XId, XValue>();
		}
		return this.atts;
	}

	@Override
	public Iterator<XId> attributes() {
		return atts().keySet().iterator();
	}

	@Override
	public boolean setAttribute(final XId attributeId, final XValue attributeValue) {
		final XValue prev = atts().put(attributeId, attributeValue);
		// Reports whether the stored value is new or different: setting the same value twice
		// returns true, then false.
		return prev == null || !prev.equals(attributeValue);
	}

	private static final Logger log = LoggerFactory.getLogger(MemoryCTriple.class);

	public String dump() {
		log.info("Triple is (" + s() + ", " + p() + ", " + o() + " with attributes: "
				+ DumpUtilsBase.toStringBuilder(atts()));
		// The output goes to the log, and the returned string is always empty.
		return "";
	}

	/**
	 * @see CFact#toDebugString()
	 */
	public String toDebugString() {
		return s() + "-" + p() + "-" + o();
	}
}

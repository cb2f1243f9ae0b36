package de.dalsano.cmodel.truthmaintenance;

import de.dalsano.cmodel.fact.CTriple;

import java.util.Set;

import org.xydra.index.IEntrySet;
import org.xydra.index.impl.SerializableMapSetIndex;

/**
 * Keeps premise-to-conclusion links as a map from each premise triple to the set of triples
 * derived from it.
 */
public class WhyImpl implements PWhy {

	private final SerializableMapSetIndex<CTriple, CTriple> premiseConclusion;

	public WhyImpl() {
		this.premiseConclusion = SerializableMapSetIndex.createWithFastEntrySets();
	}

	@Override
	public void addDerived(CTriple sourceEntity_DataSet_or_Triple, CTriple targetEntity_DataSet_or_Triple) {
		this.premiseConclusion.index(sourceEntity_DataSet_or_Triple, targetEntity_DataSet_or_Triple);
	}

	@Override
	public Set<CTriple> getReasonsFor(CTriple entity_DataSet_or_Triple_Id) {
		// Looks up by the given triple as a key, so the result holds the triples indexed under it
		// by addDerived as targets.
		IEntrySet<CTriple> entrySet = this.premiseConclusion.lookup(entity_DataSet_or_Triple_Id);
		// A triple never passed as a source yields null, not an empty set; callers must check.
		if (entrySet == null) {
			return null;
		}
		return entrySet.toSet();
	}

}

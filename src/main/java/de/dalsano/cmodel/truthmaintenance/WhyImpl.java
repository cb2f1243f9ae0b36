package de.dalsano.cmodel.truthmaintenance;

import de.dalsano.cmodel.fact.CTriple;

import java.util.HashSet;
import java.util.Iterator;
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
		// Collects every premise key whose conclusion set holds the given triple.
		Set<CTriple> reasons = null;
		Iterator<CTriple> it = this.premiseConclusion.keyIterator();
		while (it.hasNext()) {
			CTriple premise = it.next();
			IEntrySet<CTriple> entrySet = this.premiseConclusion.lookup(premise);
			if (entrySet != null && entrySet.contains(entity_DataSet_or_Triple_Id)) {
				if (reasons == null) {
					reasons = new HashSet<CTriple>();
				}
				reasons.add(premise);
			}
		}
		// A triple never passed as a target yields null, not an empty set; callers must check.
		return reasons;
	}

}

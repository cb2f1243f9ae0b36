/*
 * Gives each relation type id a fixed preference weight and ranks two relation types by those
 * weights. The weights are filled once by a static initializer, and reads go through
 * getRelationPreference. compare orders by weight and falls back to id order on a tie, and
 * getPreferred picks the winner of that comparison.
 */
package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.itemset.CDS;

import java.util.HashMap;
import java.util.Map;

import org.xydra.base.XId;

/**
 * Preference weights of relation types, used to pick the preferred of two relation types.
 */
public class RelationPreferences {

	/**
	 * Filled by init when the class loads. A relation type not put here gets the default weight
	 * from getRelationPreference.
	 */
	static Map<XId, Double> relationPreferenceMap = new HashMap<XId, Double>();
	static {
		init();
	}

	private static void init() {
		// semantics first
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasType, 0.65);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasInstance, 0.59);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasSubType, 0.48);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasSuperType, 0.47);

		// partonomy second
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasPart, 0.46);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.isPartOf, 0.45);

		// collection (treat like partonomy)
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasTag, 0.44);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasTagMember, 0.43);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasAnnotation, 0.42);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasAnnotationMember, 0.41);

		// SN_DETAIL third
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasDetail, 0.40);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasContext, 0.39);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasBefore, 0.38);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasAfter, 0.37);

		// SN_LINK+-0.1 fils then
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasTarget, 0.36);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasSource, 0.35);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasManualLinkTarget, 0.34);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasManualLinkSource, 0.33);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasAutoLinkTarget, 0.32);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasAutoLinkSource, 0.31);

		// rather for SN_ALIAS; DEFAULT = 0.5, existance links still preferred higher
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasAlias, 0.50);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasInverse, 0.50);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasSimilar, 0.50);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.isAliasOf, 0.50);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.replacedBy, 0.50);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.replaces, 0.50);

		// SN_RELATINOSHIPS-1
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.sameAs, 0.1);
		RelationPreferences.relationPreferenceMap.put(CDS.INSTANCE.hasRelated, 0.05);

	}

	/**
	 * Returns the stored weight, or 0.6 when the id is absent. That default ranks an unlisted type
	 * above every listed one except hasType (0.65). For example, hasRelated gives 0.05, and an
	 * unknown id gives 0.6.
	 */
	public static double getRelationPreference(XId p) {
		Double d = RelationPreferences.relationPreferenceMap.get(p);
		if(d == null)
			return 0.6;
		return d;
	}

	/**
	 * The result is the sign of the weight difference. For hasType against hasPart, 0.65 − 0.46 =
	 * 0.19, so signum gives 1 and hasType ranks higher. Equal weights, such as hasAlias against
	 * hasInverse (both 0.50), fall through to XId.compareTo, which keeps the order total.
	 */
	public static int compare(XId a, XId b) {
		double c = RelationPreferences.getRelationPreference(a) - RelationPreferences.getRelationPreference(b);
		int i = (int) Math.signum(c);
		if(i != 0)
			return i;
		return a.compareTo(b);
	}

	/**
	 * @param a
	 * @param b
	 * @return the preferred of a or b
	 */
	public static XId getPreferred(XId a, XId b) {
		// Returns a when compare is positive or zero (zero means the same id after the tie-break),
		// and b when it is negative. For example, hasPart against hasDetail gives 0.46 > 0.40, so
		// hasPart is returned.
		int c = RelationPreferences.compare(a, b);
		if(c > 0)
			return a;
		if(c < 0)
			return b;
		return a;
	}

}

package de.dalsano.cds;

import org.xydra.index.ITripleIndex;

public class CdsString {
	
	// triple predicates
	
	public static final String hasInverse = "hasInverse";
	/**
	 * Names a predicate that marks a relation as transitive, as in the example that follows.
	 */
	public static final String transitiveRelation = "transitiveRelation"; // a = b, b = c ->
	// a = c
	
	// most basic member relations:
	public static final String hasRelated = "hasRelated";
	public static final String hasTarget = "hasTarget"; // The target of a relation
	public static final String hasSource = "hasSource"; // The source of a relation
	
	public static final String hasSimilar = "hasSimilar";
	
	// object-object multimembers (tags, keywords, ..)
	// Annotation is a target (X) decorated with a many-to-many collection of tags (t).
	// src--[r]-->X--[R]-->t. ["what are the tags for r on X"]
	
	public static final String hasAnnotationMember = "hasAnnotationMember";
	public static final String hasAnnotation = "hasAnnotation";
	public static final String hasAfter = "hasAfter";
	public static final String hasBefore = "hasBefore";
	
	public static final String hasDetail = "hasDetail";
	public static final String hasContext = "hasContext";
	
	// TODO introduce tagType relation?! for distinguishing the different annotation
	// classes, e.g. for GermanTags vs EnglishTags. cool for filtering too.
	
	public static final String sameAs = "sameAs";
	public static final String replaces = "replaces";
	public static final String replacedBy = "replacedBy";
	public static final String isAliasOf = "isAliasOf";
	public static final String hasAlias = "hasAlias";
	
	public static final String hasTagMember = "hasTagMember";
	public static final String hasTag = "hasTag";
	
	public static final String hasSubType = "hasSubType";
	public static final String hasSuperType = "hasSuperType";
	
	public static final String hasPart = "hasPart";
	public static final String isPartOf = "isPartOf";
	
	public static final String hasInstance = "hasInstance";
	public static final String hasType = "hasType";
	
	public static final String type_relation = "type_relation";
	
	/**
	 * Records the fixed subtype tree of the relation predicates, rooted in hasRelated, as
	 * hasSubType triples. Each call indexes one triple (parent, hasSubType, child), so calling
	 * this twice relies on the index's handling of duplicate triples.
	 */
	public void addAxiomaticTriples(ITripleIndex<String, String, String> index) {
		
		// axiomatic subtype hierarchy of the relations, rooted in hasRelated
		index.index(hasRelated, hasSubType, hasTarget);
		index.index(hasTarget, hasSubType, hasAnnotationMember);
		index.index(hasAnnotationMember, hasSubType, hasTagMember);
		index.index(hasTagMember, hasSubType, hasInstance);
		index.index(hasTarget, hasSubType, hasAfter);
		
		index.index(hasTarget, hasSubType, hasDetail);
		// hasSubType is itself placed under hasDetail, so the relation used to build this
		// hierarchy also appears inside it.
		index.index(hasDetail, hasSubType, hasSubType);
		index.index(hasDetail, hasSubType, hasPart);
		
		index.index(hasRelated, hasSubType, hasSimilar);
		
		// Only sameAs, isAliasOf and replaces get a parent here; their inverse names (replacedBy,
		// hasAlias) and the hasBefore, hasContext and type_relation predicates are left out of the
		// tree.
		index.index(hasSimilar, hasSubType, sameAs);
		index.index(hasSimilar, hasSubType, isAliasOf);
		index.index(hasSimilar, hasSubType, replaces);
	}
	
}

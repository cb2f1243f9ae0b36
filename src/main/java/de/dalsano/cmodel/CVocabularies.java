package de.dalsano.cmodel;

import de.dalsano.vocabulary.Vocabulary;
import de.dalsano.vocabulary.VocabularyTerm;

/**
 * This class offers functions to simplify creating and checking items, propertys, relations and
 * attributes of a vocabulary. Every term consists of the vocabulary's name-space, a prefix naming
 * the kind of term and a local name.
 */
public class CVocabularies {
	
	/**
	 * The enum constant names are used as term prefixes, so renaming a constant changes every term
	 * created with it and what getPrefixType can parse back.
	 */
	public enum Prefix {
		item, prop, rel, source, att
	};
	
	/**
	 * Unlike the other creators, this passes null as the first constructor argument and the
	 * namespace in the local-name position.
	 */
	public static VocabularyTerm createSource(Vocabulary voc) {
		VocabularyTerm term = new VocabularyTerm(null, Prefix.source.name(), voc.getNamespace());
		return voc.addTerm(term);
	}
	
	public static VocabularyTerm createAttribute(Vocabulary voc, String localName) {
		VocabularyTerm term = new VocabularyTerm(voc.getNamespace(), Prefix.att.name(), localName);
		return voc.addTerm(term);
	}
	
	public static VocabularyTerm createItem(Vocabulary voc, String localName) {
		VocabularyTerm term = new VocabularyTerm(voc.getNamespace(), Prefix.item.name(), localName);
		return voc.addTerm(term);
	}
	
	public static VocabularyTerm createProperty(Vocabulary voc, String localName) {
		VocabularyTerm term = new VocabularyTerm(voc.getNamespace(), Prefix.prop.name(), localName);
		return voc.addTerm(term);
	}
	
	public static VocabularyTerm createRelation(Vocabulary voc, String localName) {
		VocabularyTerm term = new VocabularyTerm(voc.getNamespace(), Prefix.rel.name(), localName);
		return voc.addTerm(term);
	}
	
	/**
	 * Returns null for a term without a prefix. Prefix.valueOf throws IllegalArgumentException for
	 * any prefix string that is not one of the enum names.
	 */
	public static Prefix getPrefixType(VocabularyTerm term) {
		if(term.getPrefix() == null) {
			return null;
		}
		return Prefix.valueOf(term.getPrefix());
	}
	
}

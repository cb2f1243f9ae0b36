package de.dalsano.vocabulary;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;

/**
 * A named set of {@link VocabularyTerm}s, in the order they were added. Create one with
 * {@link Vocabularies#create(String, Class)}.
 */
public class Vocabulary {

	private final String namespace;

	private final Class<?> declaringClass;

	/**
	 * Keyed by term id. Insertion order is the order terms() and dump() list.
	 */
	private final Map<XId, VocabularyTerm> terms = new LinkedHashMap<XId, VocabularyTerm>();

	Vocabulary(final String namespace, final Class<?> declaringClass) {
		this.namespace = namespace;
		this.declaringClass = declaringClass;
	}

	/**
	 * @return the namespace, may be null
	 */
	public String getNamespace() {
		return this.namespace;
	}

	/**
	 * @return "vocabulary-" + namespace, or "vocabulary" if there is no namespace
	 */
	public XId id() {
		// Example: namespace "contextgraph" gives "vocabulary-contextgraph".
		return Base.toId(this.namespace == null ? "vocabulary" : "vocabulary" + Vocabularies.SEPARATOR
				+ this.namespace);
	}

	/**
	 * A term whose id is already in this vocabulary is not added again; the known term is returned.
	 *
	 * @param term
	 * @return the term in this vocabulary with the id of the given term
	 */
	public VocabularyTerm addTerm(final VocabularyTerm term) {
		// The first term added for an id wins. A later term with the same id is dropped, even if
		// its label or deprecation flag differs, so callers should keep the returned term.
		VocabularyTerm known = this.terms.get(term.id());
		if(known != null) {
			return known;
		}
		this.terms.put(term.id(), term);
		return term;
	}

	public Iterable<VocabularyTerm> terms() {
		// A read-only live view: terms added later show up in it, and callers cannot remove any.
		return Collections.unmodifiableCollection(this.terms.values());
	}

	/**
	 * @param id
	 * @return true if a term of this vocabulary has exactly this id
	 */
	public boolean contains(final XId id) {
		return this.terms.containsKey(id);
	}

	/**
	 * Prints all terms to System.out
	 */
	public void dump() {
		System.out.println(this);
		for(VocabularyTerm term : this.terms.values()) {
			System.out.println("  " + term);
		}
	}

	@Override
	public String toString() {
		return "Vocabulary '" + this.namespace + "' of " + this.declaringClass.getName() + " with "
				+ this.terms.size() + " terms";
	}

}

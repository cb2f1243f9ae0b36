package de.dalsano.vocabulary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.Base;
import org.xydra.base.XId;

/**
 * Creates {@link Vocabulary} instances and keeps a registry of the indexed ones. Also reads term
 * ids: "namespace-prefix-localName", optionally followed by modifiers ("-level").
 */
public class Vocabularies {

	/** Joins the parts of a term id, and a modifier to a term id */
	static final String SEPARATOR = "-";

	/**
	 * Shared by all threads. Only the synchronized create and iterator touch it; createUnindexed
	 * never does.
	 */
	private static final List<Vocabulary> registry = new ArrayList<Vocabulary>();

	/**
	 * @param namespace may be null
	 * @param declaringClass the class that holds the terms as constants
	 * @return a new vocabulary, also listed by {@link #iterator()}
	 */
	public static synchronized Vocabulary create(final String namespace, final Class<?> declaringClass) {
		Vocabulary voc = createUnindexed(namespace, declaringClass);
		// There is no duplicate check: the same namespace and class registered twice give two
		// entries.
		registry.add(voc);
		return voc;
	}

	/**
	 * @param namespace may be null
	 * @param declaringClass
	 * @return a new vocabulary that is not listed by {@link #iterator()}
	 */
	public static Vocabulary createUnindexed(final String namespace, final Class<?> declaringClass) {
		return new Vocabulary(namespace, declaringClass);
	}

	/**
	 * @return all vocabularies created with {@link #create(String, Class)} so far (a snapshot)
	 */
	public static synchronized Iterator<Vocabulary> iterator() {
		// The copy is made under the lock, so callers can iterate without holding it while other
		// threads create vocabularies.
		return new ArrayList<Vocabulary>(registry).iterator();
	}

	/**
	 * @param id a term id
	 * @return the part after namespace and prefix, e.g. "maxDepth" for "contextgraph-att-maxDepth",
	 *         "jspwiki" for "source-jspwiki"
	 */
	public static String getLocalname(final XId id) {
		// Limit 3 keeps later separators inside the local name: "contextgraph-att-hidden-level"
		// gives "hidden-level". With one separator, as in "source-jspwiki", the second part is
		// returned; with none, the whole id.
		String[] parts = id.toString().split(SEPARATOR, 3);
		return parts[parts.length - 1];
	}

	/**
	 * @param id
	 * @param modifier
	 * @return true if the id ends with the given modifier, see {@link #addModifier(XId, String)}
	 */
	public static boolean containsModifier(final XId id, final String modifier) {
		// This is a plain suffix test, so a local name that itself ends in "-level" also counts as
		// modified.
		return id.toString().endsWith(SEPARATOR + modifier);
	}

	/**
	 * @param id a term id, e.g. "contextgraph-att-hidden"
	 * @param modifier e.g. "level"
	 * @return the id of the modified term, e.g. "contextgraph-att-hidden-level"
	 */
	public static XId addModifier(final XId id, final String modifier) {
		return Base.toId(id + SEPARATOR + modifier);
	}

}

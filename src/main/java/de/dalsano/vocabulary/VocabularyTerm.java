package de.dalsano.vocabulary;

import org.xydra.base.Base;
import org.xydra.base.XId;

/**
 * One term of a {@link Vocabulary}. Its id is built from the parts that are not null, joined by
 * "-": namespace, prefix and local name, e.g. "pmodel-att-displayAsProperty", or "source-jspwiki"
 * for a term without namespace.
 */
public class VocabularyTerm {

	private final String prefix;

	private final String localName;

	private final XId id;

	/** Null until {@link #setLabel(String)}; {@link #getLabel()} then falls back to the local name. */
	private String label;

	private boolean deprecated = false;

	/**
	 * @param namespace may be null
	 * @param prefix kind of term (item, prop, rel, source, att), may be null
	 * @param localName
	 */
	public VocabularyTerm(final String namespace, final String prefix, final String localName) {
		this.prefix = prefix;
		this.localName = localName;
		StringBuilder b = new StringBuilder();
		// Null parts are skipped along with their separator: (null, "source", "jspwiki") gives
		// "source-jspwiki".
		for(String part : new String[] { namespace, prefix, localName }) {
			if(part != null) {
				if(b.length() > 0) {
					b.append(Vocabularies.SEPARATOR);
				}
				b.append(part);
			}
		}
		// The id is fixed at construction and prefix and local name are final, so a term's key in
		// a Vocabulary stays valid.
		this.id = Base.toId(b.toString());
	}

	public XId id() {
		return this.id;
	}

	public String getPrefix() {
		return this.prefix;
	}

	/**
	 * @return the label set by {@link #setLabel(String)}, or else the local name
	 */
	public String getLabel() {
		// setLabel(null) brings back the local name as the label.
		return this.label == null ? this.localName : this.label;
	}

	/**
	 * @param label human readable text, used as the content of the built-in item
	 * @return this term, for chaining
	 */
	public VocabularyTerm setLabel(final String label) {
		this.label = label;
		return this;
	}

	/**
	 * @return this term, for chaining
	 */
	public VocabularyTerm markAsDeprecated() {
		this.deprecated = true;
		return this;
	}

	public boolean isDeprecated() {
		return this.deprecated;
	}

	@Override
	public String toString() {
		// Example: "pmodel-att-displayAsProperty 'displayAsProperty' (deprecated)" for a
		// deprecated term with no label set.
		return this.id + " '" + getLabel() + "'" + (this.deprecated ? " (deprecated)" : "");
	}

}

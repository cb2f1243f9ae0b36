/*
 * Declares the jspwiki vocabulary and its version and jspwikiLastModified attribute terms, which
 * JspWikiSourceItem writes on items to record a page's JSPWiki state.
 */
package de.dalsano.ksource.impl.jspwiki;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;
import de.dalsano.vocabulary.VocabularyTerm;

public class VocabularySourceJspWiki {

	public static final Vocabulary _VOC = Vocabularies.create("jspwiki", VocabularySourceJspWiki.class);

	public static final VocabularyTerm ATTRIBUTE_JSPWIKI_VERSION = CVocabularies.createAttribute(_VOC, "version");
	public static final VocabularyTerm ATTRIBUTE_JSPWIKI_LASTMODIFIED = CVocabularies.createAttribute(_VOC,
	        "jspwikiLastModified");

}

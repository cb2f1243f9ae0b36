/*
 * Declares the sources vocabulary and its indexStats attribute, which KSources and DataFileSource
 * set on a source's item to a line of text that reports indexing progress.
 */
package de.dalsano.ksource;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import org.xydra.base.XId;

public class VocabularySources {

	public final static Vocabulary _VOC = Vocabularies.create("sources",
			VocabularySources.class);

	public final static XId ATTRIBUTE_SOURCE_INDEX_STATS = CVocabularies
			.createAttribute(_VOC, "indexStats").id();
}

/*
 * Declares two vocabularies, one for context graph settings and one for styles, and the attribute
 * IDs created in them: maximum depth, maximum nodes, hidden flag and CSS. Each vocabulary is
 * declared above its attributes because static initializers run in textual order, so each
 * createAttribute call receives an already built vocabulary.
 */
package de.dalsano.dwzmodel.api;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import org.xydra.base.XId;

public class VocabularyContextGraph {

    public static final Vocabulary _CONTEXT_GRAPH = Vocabularies.create("contextgraph",
            VocabularyContextGraph.class);
    public static final XId ATTRIBUTE_MAX_DEPTH = CVocabularies
            .createAttribute(VocabularyContextGraph._CONTEXT_GRAPH, "maxDepth").id();
    public static final XId ATTRIBUTE_MAX_NODES = CVocabularies
            .createAttribute(VocabularyContextGraph._CONTEXT_GRAPH, "maxNodes").id();
    public static final XId ATTRIBUTE_HIDDEN = CVocabularies
            .createAttribute(VocabularyContextGraph._CONTEXT_GRAPH, "hidden").id();

    public static final Vocabulary _STYLE = Vocabularies.create("style", VocabularyContextGraph.class);
    public static final XId ATTRIBUTE_STYLE_CSS = CVocabularies.createAttribute(
            VocabularyContextGraph._STYLE, "css").id();

    /**
     * Prints both vocabularies with dump, e.g. to inspect the generated attribute IDs.
     */
    public static void main(String[] args) {
        _CONTEXT_GRAPH.dump();
        _STYLE.dump();
    }
}

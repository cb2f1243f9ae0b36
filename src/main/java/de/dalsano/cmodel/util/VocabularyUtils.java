/*
 * Exposes a Vocabulary as a CFactSource whose id is the vocabulary's id and whose change data is
 * supplied by the caller. The constructor builds a memory fact set holding one symbol per term,
 * keyed by the term id with the term's label as content. The source's triple, symbol, entity and
 * context-model accessors return null rather than empty results, so callers must check before
 * iterating.
 */
package de.dalsano.cmodel.util;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.impl.mem.MemoryFactory;
import de.dalsano.vocabulary.Vocabulary;
import de.dalsano.vocabulary.VocabularyTerm;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.value.XV;

public class VocabularyUtils {

    public static class VocabularyFactSource implements CFactSource {

        private final IChangeData changeDate;

        private final CFactSet factSet;

        private final Vocabulary voc;

        /**
         * this.voc is assigned before the factory call because getId() reads it to name the fact
         * set; assigning it later would dereference null there.
         */
        public VocabularyFactSource(Vocabulary voc, IChangeData changeData) {
            this.voc = voc;
            this.changeDate = changeData;

            MemoryFactory factory = new MemoryFactory();
            factSet = factory.createFactSet(getId());

            for(VocabularyTerm term : voc.terms()) {
                CUtils.createAndAddStringSymbolWithId(factory, factSet, term.id(), term.getLabel());
                if(term.isDeprecated()) {
                }
                CBrowserRenderableContent content = factory.contentFactory().createValueContent(
                        XV.toValue(term.getLabel()));
                factory.createSymbol(term.id(), content, false);
            }
        }

        @Override
        public XId getId() {
            return voc.id();
        }

        @Override
        public IChangeData getChangeData() {
            return changeDate;
        }

        @Override
        public String dump() {
            // Output comes from the vocabulary's own dump; the returned string is always empty.
            voc.dump();
            return "";
        }

        @Override
        public String toDebugString() {
            return voc.toString();
        }

        @Override
        public CFactSource getContextModel() {
            return null;
        }

        @Override
        public Iterator<CTriple> getTriples() {
            // XXX return triples about all terms?
            return null;
        }

        @Override
        public Iterator<CSymbol> getSymbols() {
            // XXX include terms?
            return null;
        }

        @Override
        public Iterator<CEntity> getEntities() {
            return null;
        }

    }

}

package de.dalsano.ksource;

import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.api.IContentService;
import de.dalsano.vocabulary.Vocabulary;

import java.util.Map;

import org.xydra.base.XId;

/**
 * A {@link ISource} represent a place from which {@link ISourceItem}s can be
 * gathered to be indexed.
 */
public interface ISource extends Iterable<ISourceItem>, IContentService {

    /**
     * Expected to leave an item with this source's id in the item set; KSources.addBuiltIns
     * asserts that after each call.
     */
    void addBuiltIns(IItemSet myBase);

    void init(IItemSet myBase);

    /**
     * @return the number of {@link ISourceItem}s in this {@link ISource}
     */
    int size();

    /**
     * @return true if this source can be written back to
     */
    boolean canWrite();

    String getPrefix();

    @Override
    void start();

    @Override
    Vocabulary getVocabulary();

    /**
     * Map of ids to strings that this source wants written outside the item file.
     */
    Map<XId, String> shouldPersistInExternalFile();

}

package de.dalsano.ksource;

import de.dalsano.itemset.IItemSet;

import java.io.IOException;

/**
 * An {@link ISourceItem} is a chunk of data (for example a file) that can be
 * read to the local item base.
 */
public interface ISourceItem {

    /**
     * @return a unique id for this source item instance.
     */
    String getLocalStringId();

    /**
     * Reads this chunk's data into the given item set.
     */
    void readDataToMyBase(IItemSet myBase) throws IOException;

    /**
     * May throw UnsupportedOperationException when the source cannot be written back to.
     */
    void writeBackToSource(IItemSet myBase) throws IOException, UnsupportedOperationException;
}

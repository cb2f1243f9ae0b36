package de.dalsano.mybase.model.api;

import java.util.Map;

import org.xydra.base.XId;

/**
 * Provides access to pre-computed helper data that is useful for quick decision
 * making and statistics reports.
 * 
 */
public interface ITripleStats {

    /**
     * Releases held resources; may be a no-op.
     */
    void close();

    /**
     * Per property key, the number of property adds minus removes.
     */
    Map<XId, Integer> propertyChangeCounts();

    /**
     * Per relation, how many triples use it as predicate.
     */
    Map<XId, Integer> relationUsageCounts();

    long numberOfTriples();

    /**
     * Overwrites the stored triple count.
     */
    void setNumberOfTriples(long i);

}

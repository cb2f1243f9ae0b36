/*
 * Keeps one static, process-wide list of registered sources and drives them as a group.
 * registerSource appends to SOURCES. addBuiltIns lets each source create its own item in the item
 * set. startSources starts the sources one by one, and stopAllSources with waitUntilAllStopped
 * shuts them down. refreshSource copies one source's items into an item set and records progress
 * on that source's own item, so addBuiltIns must have run for that source first.
 */
package de.dalsano.ksource;

import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.names.IdManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.common.NanoClock;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Collection of {@link ISource}s.
 *
 */
public class KSources {

    /**
     * The source id is this prefix, a dash and the source's own prefix; a source with prefix
     * "datafile" gets the raw id "source-datafile".
     */
    public final static String NAMESPACE_PREFIX_SOURCE = "source";

    /**
     * Depends only on getPrefix, so two sources with the same prefix share one id and one source
     * item.
     */
    public static XId getSourceId(ISource source) {
        return IdManager.toFastRawId(NAMESPACE_PREFIX_SOURCE + "-" + source.getPrefix());
    }

    public static void persists(File targetDir) {
        assert targetDir != null;
        assert targetDir.exists();
        assert targetDir.isDirectory();
    }

    private static final Logger log = LoggerFactory.getLogger(KSources.class);

    /**
     * Start each registered {@link ISource} that may start and wait while it
     * is starting.
     *
     * @see ISource#start()
     */
    public static void startSources() {
        // Sources start one after another in registration order, and a source still starting
        // blocks the next one.
        for(final ISource source : SOURCES) {
            // Sources whose state does not allow a start are skipped.
            if(source.getServiceState().mayStart()) {
                try {
                    source.start();
                } catch(Exception ex) {
                    // Any exception from start is logged with the prefix and rethrown unchecked,
                    // which ends the loop before the remaining sources are started.
                    log.warn("Exception in source " + source.getPrefix(), ex);
                    throw new RuntimeException(ex);
                }
                // Polls every 100 ms with no time limit until the source leaves the starting
                // state; a source whose start runs to completion synchronously has already left
                // it.
                while(source.getServiceState().isStarting()) {
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e) {
                        // An interrupt becomes an unchecked exception and leaves the whole start
                        // loop.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * Add all documents from the source to myBase
     *
     * @param source
     * @param itemSet
     * @throws IOException
     */
    public static void refreshSource(ISource source, IItemSet itemSet) throws IOException {
        log.info("Refreshing source " + source.getPrefix());

        NanoClock clock = new NanoClock();
        clock.start();

        XId sourceId = KSources.getSourceId(source);
        IItem sourceItem = itemSet.getItemById(sourceId);
        // The source item must already exist, normally created by addBuiltIns; only an assertion
        // checks this.
        assert sourceItem != null : "no source item with id '" + sourceId + "'";

        // The first lap of the clock covers the source item lookup and is labelled add-metadata.
        clock.stopAndStart("add-metadata");

        /*
         * index all sourceItems
         */
        Iterator<ISourceItem> it = source.iterator();
        int count = 0;
        while(it.hasNext()) {
            // Checked before each item, so a stop request ends the loop early; items already read
            // stay in the item set.
            if(source.getServiceState().shouldStop()) {
                break;
            }
            ISourceItem si = it.next();

            // An IOException from a single item propagates and ends the whole refresh.
            si.readDataToMyBase(itemSet);

            count++;
            // Stats are written every 100 items and after the last one; for 250 items that is at
            // 100, 200 and 250. A loop ended by a stop request skips the final partial batch.
            if(count % 100 == 0 || !it.hasNext()) {

                String stats = "Indexed " + count + " items; last was '" + si.getLocalStringId()
                        + "'";
                sourceItem.setAttribute(VocabularySources.ATTRIBUTE_SOURCE_INDEX_STATS,
                        XV.toValue(stats));

                log.info("Refreshed " + count + " items in " + source.getPrefix());
            }
        }

        // The second lap covers reading all source items.
        clock.stopAndStart("index-all-sourceitems");

        log.info("done indexing source '" + source.getPrefix() + "'; stats=" + clock.getStats());
    }

    /**
     * Stop all registered {@link ISource}s and return immediately.
     *
     * @see ISource#start()
     */
    public static void stopAllSources() {
        // Only requests the stop; call waitUntilAllStopped to block until the sources have
        // actually ended.
        for(final ISource source : SOURCES) {
            source.stop();
        }
    }

    /**
     * Block round robin till no {@link ISource} is active any more.
     */
    public static void waitUntilAllStopped() {
        boolean someAreActive = true;
        // Each round scans all sources and sleeps 100 ms per source still active, so three active
        // sources make a round take about 300 ms. The loop ends only after a full round finds none
        // active, and an interrupt does not end the wait.
        while(someAreActive) {
            someAreActive = false;
            for(final ISource source : SOURCES) {
                if(source.getServiceState().isActive()) {
                    someAreActive = true;
                    // sleep a bit so we don't check too often
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e) {
                    }
                }
            }
        }
    }

    public static void stop(String prefix) {
        ISource source = getSourceByPrefix(prefix);
        // An unknown prefix is ignored.
        if(source != null)
            source.stop();
    }

    /**
     * Linear search in registration order; the first source with an equal prefix wins, and null
     * means no match.
     */
    public static ISource getSourceByPrefix(String prefix) {
        for(ISource source : SOURCES) {
            if(source.getPrefix().equals(prefix)) {
                return source;
            }
        }
        return null;
    }

    /**
     * Unlike startSources, this calls start without checking the service state and does not wait
     * for the source to finish starting.
     */
    public static void start(String prefix) throws IOException {
        ISource source = getSourceByPrefix(prefix);
        if(source != null)
            source.start();
    }

    public static void addBuiltIns(IItemSet myBase) {
        for(final ISource source : SOURCES) {
            // Each source must create the item that has its source id; the assertion below checks
            // this right away.
            source.addBuiltIns(myBase);
            assert myBase.getItemById(getSourceId(source)) != null;
        }
    }

    /**
     * Public and mutable. registerSource appends without checking for duplicates, and sources()
     * hands out this same list.
     */
    public static List<ISource> SOURCES = new ArrayList<ISource>();

    public static Collection<ISource> sources() {
        return SOURCES;
    }

    public static void registerSource(ISource source) {
        SOURCES.add(source);
    }
}

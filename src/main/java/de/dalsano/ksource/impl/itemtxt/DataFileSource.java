/*
 * Reads the files of one configured directory into an item set and can write items back to files.
 * init must run first: it reads the root directory from configuration and keeps the item set, and
 * addBuiltIns creates the source item that start reports progress on. start works synchronously:
 * it moves to running, reads item files in a first pass, passes other non-XML files to
 * ExternalFileFormat in a second pass, then moves to stopped. iterator and size look only at item
 * files in the root directory.
 */
package de.dalsano.ksource.impl.itemtxt;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.ksource.ISource;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.ksource.KSources;
import de.dalsano.ksource.VocabularySources;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XV;
import org.xydra.common.NanoClock;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Load data files from a directory into a {@link IItemSet}.
 */
@RequireConf(
        ConfParamsSourceDataFiles.ROOT_DIR)
public class DataFileSource implements ISource {

    private static final Vocabulary _VOC = Vocabularies.create(null, DataFileSource.class);

    private static final Logger log = LoggerFactory.getLogger(DataFileSource.class);

    /**
     * Set by init; the methods that list files need it.
     */
    private File rootDir;

    /**
     * Boolean, Long, String and IdSet give true, and every other listed type gives false; a type
     * missing from the switch ends in AssertionError.
     */
    public static boolean isSupportedValueType(ValueType type) {
        switch(type) {
        case Binary:
            return false;
        case Boolean:
            return true;
        case BooleanList:
            return false;
        case Double:
            return false;
        case DoubleList:
            return false;
        case Integer:
            return false;
        case IntegerList:
            return false;
        case Long:
            return true;
        case LongList:
            return false;
        case String:
            return true;
        case StringList:
            return false;
        case Address:
            return false;
        case AddressList:
            return false;
        case AddressSet:
            return false;
        case AddressSortedSet:
            return false;
        case Id:
            return false;
        case IdList:
            return false;
        case IdSet:
            return true;
        case IdSortedSet:
            return false;
        case StringSet:
            return false;
        case Null:
            // not relevant
            return false;
        }
        throw new AssertionError(type);
    }

    /**
     * Writes the progress line onto the source item and logs the count with the given text.
     */
    private static void showStats(String text, IItem sourceItem, int count, File f) {
        String stats = "Indexed " + count + " items; last was '" + f.getAbsolutePath() + "'";
        sourceItem.setAttribute(VocabularySources.ATTRIBUTE_SOURCE_INDEX_STATS, XV.toValue(stats));
        log.info("Refreshed " + count + " " + text);
    }

    /**
     * Replaced with the result of each goTo transition.
     */
    private ServiceState serviceState = ServiceState.initial();
    private IItemSet itemSet;

    @Override
    public void addBuiltIns(IItemSet itemSet) {
        IChangeData cdata = ChangeDatas.createWithCreationDate_Now("DataFileSourceItem", "addBuiltins");
        IItem item = ItemSets.getOrCreateItemWithStringContent(itemSet, getId(), getLabel(), cdata);
        // Marks the item as a reference.
        item.setIsReference(true);
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public XId getId() {
        return KSources.getSourceId(this);
    }

    private File[] getItemFiles() {
        // Only names ending in the item file extension, in the order the file system returns them,
        // unsorted unlike start.
        File[] files = rootDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return DataFileFormat.isItemFile(f);
            }
        });
        return files;
    }

    @Override
    public String getLabel() {
        return "DataFileSource";
    }

    @Override
    public String getPrefix() {
        return "datafile";
    }

    public File getRootDir() {
        assert this.rootDir != null;
        return this.rootDir;
    }

    @Override
    public ServiceState getServiceState() {
        return this.serviceState;
    }

    @Override
    public Vocabulary getVocabulary() {
        return _VOC;
    }

    @Override
    public void init(IItemSet itemSet) {

        // Uses the key from ConfParamsSourceDataFiles, which must be set by now.
        String rootDirPath = Env.get().conf().getString(ConfParamsSourceDataFiles.ROOT_DIR);
        this.rootDir = new File(rootDirPath);

        this.itemSet = itemSet;
    }

    /**
     * Iterates over the item files in the root directory.
     */
    @Override
    public Iterator<ISourceItem> iterator() {
        // The directory is listed once, when the iterator is created, so later changes to it are
        // not seen; each file becomes a DataFileSourceItem bound to this source.
        final File[] files = this.getItemFiles();
        return Iterators.transform(Arrays.asList(files).iterator(),
                new ITransformer<File,ISourceItem>() {

                    @Override
                    public DataFileSourceItem transform(File f) {
                        return new DataFileSourceItem(DataFileSource.this, f);
                    }
                });
    }

    @Override
    public Map<XId,String> shouldPersistInExternalFile() {
        // A new empty map on every call.
        return new HashMap<XId,String>();
    }

    @Override
    public int size() {
        // Lists the directory again on every call.
        return getItemFiles().length;
    }

    @Override
    public void start() {
        // Set before indexing; because start returns only after both passes, a caller that polls
        // for the starting state finds it already left.
        this.serviceState = this.serviceState.goTo(ServiceState.running);

        log.info("Refreshing source " + getPrefix());

        NanoClock clock = new NanoClock();
        clock.start();

        XId sourceId = KSources.getSourceId(this);
        IItem sourceItem = this.itemSet.getItemById(sourceId);
        // The source item must exist, so addBuiltIns must have run on this item set before start.
        assert sourceItem != null : "no source item with id '" + sourceId + "'";

        clock.stopAndStart("add-metadata");

        /*
         * Index all sourceItems, skipping hidden files.
         */

        File[] files = this.rootDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Hidden names are skipped in both passes, for item files and helper files alike.
                return !name.startsWith(".");
            }
        });
        // Sorting by path gives the same processing order on every run, whatever order the file
        // system returns.
        Arrays.sort(files);

        // first pass reads the item files
        int count = 0;
        // shouldRun is checked before each file, so a stop from another thread ends this pass, and
        // the second pass then does not begin.
        for(int i = 0; i < files.length && getServiceState().shouldRun(); i++) {
            File f = files[i];
            if(DataFileFormat.isItemFile(f)) {
                // The item id is derived from the file.
                XId id = DataFileSourceItem.toId(f);
                try {
                    DataFileSourceItem.readDataFromItemFileToMyBase(f, id, this.itemSet);
                    count++;
                } catch(IOException e) {
                    // Read failures become unchecked and end start, leaving the state at running.
                    throw new RuntimeException("Error", e);
                }
            } else {
                // ignore
            }
            // Stats every 250 item files and at the last file: with 600 item files and nothing
            // else, updates come at 250, 500 and 600.
            if(count % 250 == 0 || i + 1 == files.length) {
                showStats("items", sourceItem, count, f);
            }
        }

        // second pass should interpret the property helpers
        count = 0;
        // Runs only after every item file has been read, so helper files see all items from the
        // first pass.
        for(int i = 0; i < files.length && getServiceState().shouldRun(); i++) {
            File f = files[i];
            if(DataFileFormat.isItemFile(f)) {
                // ignore
            } else if(f.getName().endsWith(".xml")) {
                // ignore
            } else {
                try {
                    // Passes a write adapter over the same item set.
                    ExternalFileFormat.tryToReadAsHelperFileToMyBase(f,
                            DataFileSourceItem.writeMyBase(this.itemSet));
                } catch(IOException e) {
                    throw new RuntimeException("Error", e);
                }
                count++;
                // Counts helper files only, with the same interval of 250 and a final update.
                if(count % 250 == 0 || i + 1 == files.length) {
                    showStats("property helper files", sourceItem, count, f);
                }
            }
        }

        clock.stopAndStart("index-all-sourceitems");

        log.info("done indexing source '" + getPrefix() + "'; stats=" + clock.getStats());

        // A normal finish and an explicit stop both leave the state at stopped.
        this.serviceState = this.serviceState.goTo(ServiceState.stopped);
    }

    @Override
    public void stop() {
        // Only changes the state; a running start sees it before its next file.
        this.serviceState = this.serviceState.goTo(ServiceState.stopped);
    }

    /**
     * Writes every item of the given set, not only items read from files, each through a
     * DataFileSourceItem built from this source and the item id. The first IOException ends the
     * loop, and files written before it stay written.
     */
    public void writeBackToSource(IItemSet myBase) throws UnsupportedOperationException, IOException {

        // write every item of myBase back to its data file
        Iterator<IItem> it = myBase.items();
        while(it.hasNext()) {
            IItem item = it.next();
            log.trace("writing " + item.getId());
            DataFileSourceItem dsi = new DataFileSourceItem(this, item.getId());
            dsi.writeBackToSource(myBase);
        }
    }

}

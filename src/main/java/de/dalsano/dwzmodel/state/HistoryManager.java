package de.dalsano.dwzmodel.state;

import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.dwzmodel.io.persistence.FstIO;
import de.dalsano.dwzmodel.io.persistence.NextFiles;
import de.dalsano.dwzmodel.io.util.DesktopIO;
import de.dalsano.dwzmodel.io.util.XydraHacks;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XCommand;
import org.xydra.base.change.XCommandUtils;
import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XModelEvent;
import org.xydra.base.change.XObjectEvent;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.rmof.XRevWritableModel;
import org.xydra.base.rmof.impl.XExistsReadableModel;
import org.xydra.base.rmof.impl.XExistsRevWritableModel;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.base.value.XLongValue;
import org.xydra.base.value.XValue;
import org.xydra.core.change.EventUtils;
import org.xydra.core.change.XChanges;
import org.xydra.core.change.XFieldEventListener;
import org.xydra.core.change.XModelEventListener;
import org.xydra.core.change.XObjectEventListener;
import org.xydra.core.change.XTransactionEventListener;
import org.xydra.core.model.XChangeLog;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.sync.ISyncLogEntry;
import org.xydra.core.model.impl.memory.sync.MemorySyncLogState;
import org.xydra.core.model.impl.memory.sync.XSyncLogState;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Manages the persistent history, the snapshots and the auto-saved events of a project
 *
 */
public class HistoryManager {

    private static final Logger log = LoggerFactory.getLogger(HistoryManager.class);

    /**
     * @return a history object for a completely new model
     * @throws IOException
     */
    public static HistoryManager createEmpty(DirStore dirStore, ProjectProperties projectProperties, XAddress modelAddress) throws IOException {
        // A new project must not already have an auto-saved file, since this empty manager would
        // ignore those events.
        assert !dirStore.getAutosavedFile().exists();

        CacheManager cacheManager = CacheManager.create();
        HistoryManager hm = new HistoryManager(cacheManager);
        hm.autosavedSyncLogState = new MemorySyncLogState(modelAddress);
        hm.latestAutosaveWrittenTimestampUTC = 0;
        hm.currentRev = -30;
        hm.latestAutosaveWrittenTimestampUTC = -1;
        return hm;
    }

    /**
     * Delete all snapshots in a certain range
     *
     * @param dirStore
     * @param lowRev (inclusive)
     * @param highRev (exclusive)
     */
    private static void deleteSnapshotsInRevRange(DirStore dirStore, long lowRev, long highRev) {
        File[] files = dirStore.getSnapshotFiles();
        if(files != null) {
            for(File f : files) {
                long rev = DirStore.getSnapshotRev(f);
                // lowRev is inclusive and highRev exclusive. Files whose rev falls outside
                // [lowRev, highRev) are kept.
                if(rev >= lowRev && rev < highRev) {
                    f.delete();
                }
            }
        }
    }

    private static void extendSnapshotFromSynclogState(XRevWritableModel snapshot, XSyncLogState syncLogState, long requestedRev) {
        // Replay starts right after the snapshot's own revision. A snapshot at rev 0 receives
        // events 1 through requestedRev.
        long lookupRev = snapshot.getRevisionNumber() + 1;
        long historyRev = syncLogState.getCurrentRevisionNumber();
        log.info("Try to add events from [" + lookupRev + "," + requestedRev + "] from history (max: " + historyRev + ")");
        // Events are applied until either the requested rev or the end of the history is reached,
        // whichever comes first. Revisions without an event are skipped, but the counter still
        // advances.
        while(lookupRev <= requestedRev && lookupRev <= historyRev) {
            XEvent xe = syncLogState.getEvent(lookupRev);
            if(xe != null) {
                EventUtils.applyEvent(snapshot, xe);
            }
            lookupRev++;
        }
    }

    /**
     * @param dirStore
     * @return true if the given file may have auto-saved events in it. Warning: This file is not necessary
     *         complete or fresh. It may even be corrupt (e.g. half written & truncated file)
     */
    public static boolean hasAutosavedEvents(DirStore dirStore) {
        // Only existence is checked. The file may be stale, incomplete or truncated.
        return dirStore.getAutosavedFile().exists();
    }

    public static boolean hasHistory(DirStore dirStore) {
        File historyFile = dirStore.getHistoryFile();
        File autosavedFile = dirStore.getAutosavedFile();
        // Either a history file or an auto-saved file counts as existing history.
        return historyFile.exists() || autosavedFile.exists();
    }

    /**
     * Converts an already opened myBase into being saved in this repository for the first time. The caller
     * is responsible for locking this before (before any permanent files are overwritten)
     * 
     * @param myBase myBase to write to disk in a new format.
     * @throws IOException
     */
    public static HistoryManager writeMyBaseToHistory(DirStore dirStore, ProjectProperties projectProperties,
            CacheManager cacheManager, IMyBase myBase, IoProgressReporter iop) throws IOException {
        assert dirStore.isWriteMode();
        // Writing a freshly converted myBase must not meet auto-saved events left over from
        // another session.
        assert !dirStore.getAutosavedFile().exists();

        HistoryManager hm = new HistoryManager(cacheManager);
        XAddress modelAddress = myBase.itemSet().getXModel().getAddress();
        hm.autosavedSyncLogState = new MemorySyncLogState(modelAddress);
        hm.latestAutosaveWrittenTimestampUTC = 0;
        hm.currentRev = -30;
        hm.latestAutosaveWrittenTimestampUTC = -1;
        long currentRev = myBase.itemSet().getXModel().getRevisionNumber();
        // The history max is set to the model's current revision before caches and files are
        // written, so the stored properties match the written history.
        projectProperties.setHistoryMaxRevisionTo(currentRev);

        // Caches are completed before write, because write persists them together with the history
        // and snapshot.
        cacheManager.finishCaches(dirStore, myBase, iop);

        // write history, project properties, snapshot and caches
        write(dirStore, projectProperties, myBase, cacheManager, -30);

        return hm;
    }

    /**
     * Open an existing project and replace the given (empty) default myBase's contents.<br>
     * <br>
     * Flow:<br>
     * 1) read the history and the auto-saved events<br>
     * 2) read the matching snapshot or rebuild it from the history<br>
     * 3) create the model from the snapshot and set it into the myBase<br>
     * 4) replay all auto-saved events on the model<br>
     * 5) write everything back<br>
     * 
     * @throws IOException
     */
    public static HistoryManager open(DirStore dirStore, ProjectProperties projectProperties,
            CacheManager cacheManager, IMyBase myBase, IoProgressReporter iop, boolean startIndexes) throws IOException {
        assert dirStore.isWriteMode();
        XAddress modelAddress = myBase.getXModel().getAddress();

        HistoryManager hm = new HistoryManager(cacheManager);
        
        // The stored revision must not be -20, which getAutosavedMaxRevision uses to mean no
        // auto-saved events.
        long currentRev = projectProperties.getStoredRevision();
        assert currentRev != -20;
        hm.setCurrentRevision(projectProperties, currentRev);
        
        // delete any remaining next files
        dirStore.deleteNextFiles();

        // STEP 1
        // ////////////////////////////////////////////////////////////////////////////
        File historyFile = dirStore.getHistoryFile();
        XSyncLogState historyState;
        try {
            // A read failure is logged with the file path and then rethrown unchanged, so open
            // aborts.
            historyState = (XSyncLogState)FstIO.readFromBinaryFst(historyFile, iop);
        } catch(Throwable t) {
            log.warn("Failed to read " + historyFile.getAbsolutePath());
            throw t;
        }
        long historyMaxRev;
        // A missing or empty history is treated as a new history at rev 0.
        if(historyState == null) {
            historyState = new MemorySyncLogState(modelAddress);
            historyMaxRev = 0;
            iop.reportProgress("Created new persistent history");
        } else {
            historyMaxRev = historyState.getCurrentRevisionNumber();
            iop.reportProgress("Loaded history with revision " + historyMaxRev);
        }

        // read the auto-saved events
        File autosavedFile = dirStore.getAutosavedFile();
        // A missing auto-saved file gives an empty log at the model address, so the replay in step
        // 4 has nothing to do.
        hm.autosavedSyncLogState = (XSyncLogState)FstIO.readFromBinaryFst(autosavedFile, iop);
        if(hm.autosavedSyncLogState == null) {
            iop.reportProgress("No auto-saved events found");
            hm.autosavedSyncLogState = new MemorySyncLogState(modelAddress);
        } else {
            iop.reportProgress("Found auto-saved events, up to revision "
                    + hm.autosavedSyncLogState.getCurrentRevisionNumber());
        }

        CacheManager.initCaches(dirStore, myBase, iop);

        // STEP 2
        // ////////////////////////////////////////////////////////////////////////

        /*
         * Now let's try to read a snapshot from disc to SHORTEN the time it takes to get the actual state
         * revision
         */
        XExistsRevWritableModel snapshot = null;
        // The condition is true for every history rev this method produces, so an exact snapshot
        // is always looked up first.
        if(historyMaxRev >= 0) {
            snapshot = readSnapshot(dirStore, historyMaxRev, iop);
        }

        // Without an exact snapshot the state is rebuilt by replaying the whole history onto an
        // empty rev-0 model.
        if(snapshot == null) {
            snapshot = new SimpleModel(modelAddress, 0);
            // snapshot rev 0 is ready for playing back the details from rev
            // 1 until requestedRev, e.g. 1..5
            extendSnapshotFromSynclogState(snapshot, historyState, historyMaxRev);
        } else {
            // A loaded snapshot must sit exactly at the history's max revision. Only then may the
            // precomputed caches for that rev be used.
            assert snapshot.getRevisionNumber() == historyMaxRev;
            /*
             * This is a huge TODO optimization opportunity: a cache should be used keyed by revnum, then this
             * here would become a quick operation which would just do nothing, since the cache was already
             * initialized in initCaches
             */
            cacheManager.tryToLoadPrecomputedCaches(dirStore, myBase, historyMaxRev, iop);
        }
        // From this point on the snapshot and the history must agree on the revision before the
        // model is built from them.
        assert snapshot.getRevisionNumber() == historyState.getCurrentRevisionNumber();

        // STEP 3
        // ////////////////////////////////////////////////////////////////////////
        XModel model = DesktopIO.convertToModel(snapshot, historyState);
        iop.reportProgress("XModel ready.");

        iop.reportProgress("Replay all events, stand by...");

        boolean contentUpdateEvents = false;

        boolean statementEvents = true;
        boolean propertyEvents = false;
        boolean attributeEvents = true;

        // TODO replay events smartly considering the filters in place?

        // start by setting the base model
        myBase.itemSet().setXModel(model, contentUpdateEvents, statementEvents, propertyEvents, attributeEvents);

        projectProperties.setHistoryMaxRevisionTo(historyState.getCurrentRevisionNumber());

        // STEP 4
        // ////////////////////////////////////////////////////////////////////////
        // load newer stuff if there is anything
        iop.reportProgress("Adding auto-saved events");
        {

            // playback all events
            // TODO avoid multiple rounds of expensive replay
            long lookupRev = historyMaxRev + 1;
            replayEvents(hm, lookupRev, model, iop);
        }

        projectProperties.setHistoryMaxRevisionTo(historyState.getCurrentRevisionNumber());

        if(startIndexes) {
            // TODO don't re-calc if we have calculated matching state
            cacheManager.finishCaches(dirStore, myBase, iop);
        }

        // STEP 5
        // ////////////////////////////////////////////////////////////////////////

        // write history, project properties, snapshot and caches
        write(dirStore, projectProperties, myBase, cacheManager, -30);

        return hm;
    }

    private static XExistsRevWritableModel readLatestSnapshot(DirStore dirStore, long maxRev, IoProgressReporter iop)
            throws IOException {
        File[] snapshotFiles = dirStore.getSnapshotFiles();
        if(snapshotFiles != null) {
            File bestFile = null;
            long bestRev = -1;
            for(File f : snapshotFiles) {
                long fileRev = DirStore.getSnapshotRev(f);
                // The first file found is always taken. A later file replaces it only if its rev
                // is larger, and only while maxRev differs from -30 or the file rev does not
                // exceed maxRev.
                if(bestFile == null || ((maxRev != -30 || fileRev <= maxRev) && fileRev>bestRev)) {
                    bestRev = fileRev;
                    bestFile = f;
                }
            }
            if(bestFile != null) {
                log.info("Found best earlier snapshot in rev " + bestRev + " from " + bestFile);
                return (XExistsRevWritableModel)FstIO.readFromBinaryFst(bestFile, iop);
            }
        }
        return null;
    }

    /**
     * @param dirStore
     * @param rev
     * @return a snapshot exactly from that rev
     * @throws IOException
     */
    private static XExistsRevWritableModel readSnapshot(DirStore dirStore, long rev, IoProgressReporter iop)
            throws IOException {
        // readSnapshot needs a concrete revision, never -30.
        assert rev != -30;
        // lookup exact snapshot
        XExistsRevWritableModel snapshot = null;
        File snapshotFile = dirStore.getSnapshotFile(rev);
        if(snapshotFile != null) {
            log.info("Streaming in snapshot from " + snapshotFile.getAbsolutePath());
            snapshot = (XExistsRevWritableModel)FstIO.readFromBinaryFst(snapshotFile, iop);
            log.info("Done reading in snapshot from " + snapshotFile.getAbsolutePath());
        }
        if(snapshot != null) {
            log.info("Read exact matching snapshot in rev " + rev + " from " + snapshotFile);
        }
        return snapshot;
    }

    /**
     * Replay all auto-saved events from lookupRev on
     */
    private static void replayEvents(HistoryManager hm, long lookupRev, XModel model, IoProgressReporter iop) {
        long lastRev = hm.autosavedSyncLogState.getCurrentRevisionNumber();
        // The message says "just one revision" only when the first and last revision are equal.
        iop.reportProgress("Loaded auto-saved changes for "
                + (lookupRev == lastRev ? "just one revision: " + lookupRev : "revisions " + lookupRev + " to " + lastRev
                        + ""));

        // Entries are replayed in the order the log returns them, starting at lookupRev. Open
        // passes historyMaxRev + 1.
        Iterator<ISyncLogEntry> autosavedEventsIt = hm.autosavedSyncLogState.getSyncLogEntriesSince(lookupRev);
        while(autosavedEventsIt.hasNext()) {
            ISyncLogEntry se = autosavedEventsIt.next();
            replaySyncLogEntry(se, model);
        }
    }

    /**
     * Replay a single event<br>
     * 
     * @param syncLogEntry containing the event to replay
     * @param model model to execute the playback on
     */
    private static void replaySyncLogEntry(ISyncLogEntry syncLogEntry, XModel model) {
        assert syncLogEntry != null;
        assert model != null;
        XEvent event = syncLogEntry.getEvent();

        // Events the model already contains are skipped. This makes replaying the auto-saved log
        // idempotent when it overlaps with the history.
        if(event.getRevisionNumber() <= model.getRevisionNumber()) {
            log.warn("Skipping playback of event " + syncLogEntry + " because model has already rev="
                    + model.getRevisionNumber());
            return;
        }

        XCommand command = syncLogEntry.getCommand();

        // When the entry holds no command, a replay command is built from the event so the model
        // can execute it like a normal change.
        if(command == null) {
            // the sync log entry did not contain the command so we try
            // to rebuild it from the event
            command = XChanges.createReplayCommand(event, false);
        }

        long success = model.executeCommand(command);

        // A failed command is only logged. Replay continues with the next entry, so the model may
        // end up missing that change.
        if(!XCommandUtils.success(success)) {
            log.warn("Failed to run " + syncLogEntry + " again");
        } else {
            if(log.isTraceEnabled()) {
                log.trace("Success " + syncLogEntry);
            }
        }
    }

    /**
     * Atomic end of writing
     * 
     * @param dirStore
     * @param projectProperties
     * @param myBase
     * @param cacheManager
     * @param targetRev revision that myBase should show after this operation
     * @throws IOException
     */
    public static void write(DirStore dirStore, ProjectProperties projectProperties, IMyBase myBase,
            CacheManager cacheManager, long targetRev) throws IOException {

        // The order matters. The history and the properties are written before the auto-saved file
        // is deleted. If either write throws an IOException, the method stops and the auto-saved
        // events stay on disk for the next open.
        writeHistory(dirStore, myBase, targetRev);

        dirStore.writeProjectProperties(projectProperties);

        // the model was freshly saved, so delete auto-saved events
        File autosavedFile = dirStore.getAutosavedFile();
        if(autosavedFile.exists()) {
            autosavedFile.delete();
        }

        XModel model = myBase.getXModel();

        // With the -30 target the live model is written as a new snapshot, and every snapshot from
        // rev 0 up to but not including that rev is removed. The range is exclusive at the top, so
        // the snapshot just written survives. For example, a model at rev 42 keeps snapshot 42 and
        // drops 0..41.
        if(targetRev == -30) {
            XExistsRevWritableModel snapshot = XydraHacks.getXExistsRevWritableModel_fromXModel(model);
            writeSnapshot(dirStore, snapshot);

            // delete all older snapshots since they are outdated by now
            deleteSnapshotsInRevRange(dirStore, 0, snapshot.getRevisionNumber());
        } else {
            // delete all newer snapshots since we overwrote them with a
            // named revision
            deleteSnapshotsInRevRange(dirStore, targetRev, Long.MAX_VALUE);
        }

        // Caches are written last so they follow the history and snapshot state that has just been
        // committed.
        cacheManager.writeCaches(dirStore, myBase, targetRev);
    }

    /**
     * Write the history, removing events newer than targetRev unless targetRev is -30
     * 
     * @throws IOException
     */
    private static void writeHistory(DirStore dirStore, IMyBase myBase, long targetRev) throws IOException {
        XSyncLogState historyState = XydraHacks.getSyncLogState_fromMyBase(myBase);

        // A history at rev 0 holds no events, so nothing is written and any existing history file
        // stays untouched.
        if(historyState.getCurrentRevisionNumber() == 0) {
            return;
        }
        if(targetRev != -30) {
            // manipulate historyState: cut off entries above targetRev
            XSyncLogState smaller = new MemorySyncLogState(historyState.getBaseAddress());

            // Only entries from rev 1 up to the bound targetRev + 1 are copied, e.g. a bound of 6
            // for targetRev 5. Later entries are left out of the written history.
            for(Iterator<ISyncLogEntry> it = historyState.getSyncLogEntriesBetween(1, targetRev + 1); it.hasNext();) {
                ISyncLogEntry syncLogEntry = it.next();
                smaller.appendSyncLogEntry(syncLogEntry);
            }
            historyState = smaller;
        }

        // dump current states without changing the filesystem yet
        File historyFile = dirStore.getHistoryFile();
        // The history is first written to a separate next file, and the real file is only replaced
        // by the commit. An interrupted serialization therefore leaves the previously committed
        // history readable.
        File nextHistoryFile = NextFiles.getNextFile(historyFile);
        FstIO.writeToBinaryFst(historyState, nextHistoryFile);

        // promote "next next save" to become next load file
        NextFiles.commitNextLargerFile(historyFile);
    }

    private static void writeSnapshot(DirStore dirStore, XExistsReadableModel model) throws IOException {
        long rev = model.getRevisionNumber();
        // A model at rev 0 is never written as a snapshot. Open rebuilds rev 0 from an empty
        // SimpleModel anyway.
        if(rev == 0) {
            return;
        }
        File snapshotFile = dirStore.getSnapshotFile(rev);
        // Snapshot files are never overwritten. An existing file for the same rev is kept and only
        // a warning is logged.
        if(snapshotFile.exists()) {
            log.warn("Snapshot " + snapshotFile.getAbsolutePath() + " exists. Not overwritten.");
        } else {
            FstIO.writeToBinaryFst(model, snapshotFile);
        }
    }

    /*
     * During the edit phase, autosavedSyncLogState collects all auto-saved events, which are written to
     * the auto-saved file on each change.
     */

    private XSyncLogState autosavedSyncLogState = null;

    private long currentRev;
    private DirStore duringEvents_dirStore;
    private XModel duringEvents_xmodel;

    private final XFieldEventListener fieldEventListener = new XFieldEventListener() {

        @Override
        public void onChangeEvent(XFieldEvent event) {
            // Atomic events inside a transaction are ignored here because the transaction listener
            // records the whole transaction event. Recording both would append the same change
            // twice.
            if(event.inTransaction()) {
                return;
            }
            HistoryManager.this.onEvent(event);
        }
    };

    /**
     * 0: no save since init yet<br>
     * -1: in-between of a failed auto-save and a successful one<br>
     * >0: successful save
     */
    private long latestAutosaveWrittenTimestampUTC;

    private final XModelEventListener modelEventListener = new XModelEventListener() {

        @Override
        public void onChangeEvent(XModelEvent event) {
            if(event.inTransaction()) {
                return;
            }
            HistoryManager.this.onEvent(event);
        }
    };

    private final XObjectEventListener objectEventListener = new XObjectEventListener() {

        @Override
        public void onChangeEvent(XObjectEvent event) {
            if(event.inTransaction()) {
                return;
            }
            HistoryManager.this.onEvent(event);
        }
    };

    private final XTransactionEventListener txnEventListener = new XTransactionEventListener() {

        @Override
        public void onChangeEvent(XTransactionEvent event) {
            // Transaction events are always recorded. They carry all of their atomic events.
            HistoryManager.this.onEvent(event);
        }
    };

    private final CacheManager cacheManager;

    private boolean autosaveActive = true;

    /**
     * not exposed, use the factory methods to get an instance of this class
     * 
     * @param cacheManager
     */
    private HistoryManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void close() {

        // close requires that startRecordingChangesOn was called. Otherwise duringEvents_xmodel is
        // null and this throws.
        this.duringEvents_xmodel.removeListenerForFieldEvents(this.fieldEventListener);
        this.duringEvents_xmodel.removeListenerForObjectEvents(this.objectEventListener);
        this.duringEvents_xmodel.removeListenerForModelEvents(this.modelEventListener);
        this.duringEvents_xmodel.removeListenerForTransactionEvents(this.txnEventListener);

        this.cacheManager.close();

    }

    private long getAutosavedMaxRevision() {
        XEvent xe = this.autosavedSyncLogState.getLastEvent();
        if(xe != null) {
            return xe.getRevisionNumber();
        } else {
            return -20;
        }
    }

    /**
     * @param projectProperties
     * @return the current edit revision, or the history max revision of the project properties if there
     *         aren't any auto-saved events
     */
    public long getCurrentRevision(ProjectProperties projectProperties) {
        assert projectProperties != null;

        // -30 means the revision at load time. The answer then depends on whether auto-saved
        // events exist.
        if(this.currentRev == -30) {
            // we are currently in the state at time of loading
            // but there may have been changes?
            long autosavedMaxRev = getAutosavedMaxRevision();
            // -20 comes from getAutosavedMaxRevision when the auto-saved log is empty.
            if(autosavedMaxRev == -20) {
                // no autosave actions done yet
                // TODO check against project properties about "past end"?
                return projectProperties.getHistoryMaxRevision();
            } else {
                // we have done actions
                return autosavedMaxRev;
            }
        }
        return this.currentRev;
    }

    /**
     * @return the timestamp in Utc millis of the latest autosave
     */
    public long getLatestAutosaveTimestampUTC() {
        return this.latestAutosaveWrittenTimestampUTC;
    }

    public boolean hasRedoEvents(ProjectProperties projectProperties) {
        // Redo is only possible when a concrete revision has been selected that lies below the
        // history maximum.
        return this.currentRev != -30 && this.currentRev < projectProperties.getHistoryMaxRevision();
    }

    private void onEvent(XEvent event) {
        assert this.autosavedSyncLogState != null;
        // Events with a negative revision number violate this assertion. Only non-negative
        // revisions are expected in the auto-save log.
        assert event.getRevisionNumber() >= 0;
        TimeProvider.getCurrentTimeInMillis();

        // FIXME TODO do not autosave every time
        this.autosavedSyncLogState.appendEvent(event);

        persistAutoSavedEvents();
    }

    /**
     * @param b false if autosave will not happen. Only to be used when you are clear about the danger of
     *            this, e.g. large import that takes hours - here it makes sense to turn it off for a while
     *            and write it all down at once.
     */
    public void setAutosave(boolean b) {
        this.autosaveActive = b;
    }

    public void persistAutoSavedEvents() {
        // While autosave is switched off, events still pile up in autosavedSyncLogState. They are
        // only written by a later call made while autosave is active.
        if(this.autosaveActive) {
            // startRecordingChangesOn must have run first, otherwise duringEvents_dirStore is
            // still null here.
            File autosaveFile = this.duringEvents_dirStore.getAutosavedFile();
            // The auto-saved file is written through a next file and a commit, like the history. A
            // failed write leaves the last good auto-save in place.
            File nextAutosaveFile = NextFiles.getNextFile(autosaveFile);
            try {
                FstIO.writeToBinaryFst(this.autosavedSyncLogState, nextAutosaveFile);
                // promote "next next save" to become next load file
                NextFiles.commitNextLargerFile(autosaveFile);
                // The reported timestamp is the file's modification time after the commit, not the
                // clock at the time of the event.
                this.latestAutosaveWrittenTimestampUTC = autosaveFile.lastModified();
            } catch(IOException e) {
                log.warn("Could not auto-save", e);
                // -1 marks that the latest auto-save attempt failed. The next successful write
                // replaces it with a file time again.
                this.latestAutosaveWrittenTimestampUTC = -1;
            }
        }
    }

    private void setCurrentRevision(ProjectProperties projectProperties, long rev) throws IllegalArgumentException {
        // The revision is stored in the project properties before the field is set. If that call
        // throws, the field keeps its old value.
        projectProperties.setStoredRevisionTo(rev);
        this.currentRev = rev;
    }

    public void startRecordingChangesOn(DirStore dirStore, XModel xmodel, IoProgressReporter iop) {
        iop.reportProgress("Activated auto-saver for all future changes");
        assert dirStore.isWriteMode();
        assert dirStore.isLockedOnThisOS();
        xmodel.addListenerForModelEvents(this.modelEventListener);
        xmodel.addListenerForObjectEvents(this.objectEventListener);
        xmodel.addListenerForFieldEvents(this.fieldEventListener);
        xmodel.addListenerForTransactionEvents(this.txnEventListener);
        this.duringEvents_dirStore = dirStore;
        this.duringEvents_xmodel = xmodel;
    }

    /**
     * @param changeLog source of all event data
     * @param myBase
     * @param minRev
     * @param maxRev
     * @param maxGapBetweenVersions
     * @param maxEventsPerVersion
     * @return a filtered and condensed list of {@link FileVersion}s in order of their occurrence
     */
    public static List<FileVersion> getFileVersions(XChangeLog changeLog, IMyBase myBase, long minRev, long maxRev,
            long maxGapBetweenVersions, int maxEventsPerVersion) {

        List<FileVersion> rawFileVersions = toRawFileVersions(changeLog, myBase, minRev, maxRev);

        // With zero or one raw version there is nothing to merge, so the raw list is returned as
        // is.
        if(rawFileVersions.isEmpty() || rawFileVersions.size() == 1) {
            return rawFileVersions;
        }

        /*
         * Condense the raw list of versions to contain less file versions than original
         * allVersions.size()
         */
        List<FileVersion> condensedFileVersions = new ArrayList<FileVersion>();

        /*
         * Merge versions only if the gap between them is small enough and the merged version would not
         * contain more than maxEventsPerVersion events.
         */
        long gap = 0;
        int eventCount = 0;
        FileVersion condensedVersion = rawFileVersions.get(0);
        for(int i = 1; i < rawFileVersions.size(); i++) {
            FileVersion rawVersion = rawFileVersions.get(i);

            // Two versions merge only when the time gap and the combined event count both stay
            // within the limits. For example, an end of 1000 and a start of 1500 give a gap of
            // 500. With 3 and 4 events the combined count is 7, so the versions merge if the max
            // gap is at least 500 and the max event count at least 7.
            gap = rawVersion.timestampStart - condensedVersion.timestampEnd;
            eventCount = condensedVersion.getEvents().size() + rawVersion.getEvents().size();
            if(gap <= maxGapBetweenVersions && eventCount <= maxEventsPerVersion) {
                // circle more raw versions together
                condensedVersion.mergeIn(rawVersion);

            } else {
                // commit the previous condensed, begin a new one
                condensedFileVersions.add(condensedVersion);
                // The raw version that did not fit becomes the start of the next condensed
                // version.
                condensedVersion = rawVersion;
            }
        }
        // The last open condensed version is always added, so the result is never empty here.
        condensedFileVersions.add(condensedVersion);

        return condensedFileVersions;
    }

    /**
     * @param changeLog
     * @param myBase
     * @param minRev
     * @param maxRev
     * @return a list of {@link FileVersion}s in order of their occurrence
     */
    private static List<FileVersion> toRawFileVersions(XChangeLog changeLog, IMyBase myBase, long minRev, long maxRev) {

        List<FileVersion> rawFileVersions = new ArrayList<FileVersion>();

        /*
         * Collect all versions between minRev and maxRev
         */

        // all events from the current version belonging to a certain timestamp
        List<XEvent> events = new ArrayList<XEvent>();
        // the last timestamp up to which our first sequence is timestamped
        long sequenceTimeStamp = 0;
        boolean eventDefinesTimestamp = false;
        boolean sequenceIsTimestamped = false;

        Iterator<XEvent> it = changeLog.getEventsBetween(minRev, maxRev);
        while(it.hasNext()) {
            XEvent event = it.next();
            long eventTimeStamp = getChangeDate(event);
            // Only a positive date counts as a timestamp. Events without one join the current
            // sequence.
            eventDefinesTimestamp = eventTimeStamp > 0;
            sequenceIsTimestamped = sequenceTimeStamp > 0;

            // A new version is only committed when a timestamped event follows an already
            // timestamped sequence. The first timestamped event just starts a sequence.
            if(eventDefinesTimestamp && sequenceIsTimestamped) {
                /*
                 * There is an end-of-current and start-of-next sequence at this point -> commit the current
                 * sequence and start a new one.
                 */

                // TODO link to the actual revision, not to the time
                FileVersion fv = new FileVersion(myBase, changeLog, sequenceTimeStamp, event.getActor());
                fv.setEvents(events);
                rawFileVersions.add(fv);
                events = new ArrayList<XEvent>();

                // continue in new sequence
                events.add(event);
                sequenceTimeStamp = eventTimeStamp;
            } else {
                if(eventDefinesTimestamp) {
                    // start a new sequence
                    sequenceTimeStamp = eventTimeStamp;
                }
                // start of new sequence or already have one, doesn't matter
                events.add(event);
            }
        }
        // Events after the last boundary are added to the last version. If no version was ever
        // committed, fewer than two timestamped events occurred and the result is empty.
        if(!rawFileVersions.isEmpty()) {
            // add all the remaining events to the last version
            rawFileVersions.get(rawFileVersions.size() - 1).getEvents().addAll(events);
        }
        return rawFileVersions;
    }

    private static long getChangeDate(XEvent xe) {
        if(xe instanceof XAtomicEvent) {
            return getChangeDate_Atomic(xe);
        } else {
            // Anything that is not atomic is expected to be a transaction event.
            assert xe instanceof XTransactionEvent;
            return getChangeDate_Transaction((XTransactionEvent)xe);
        }
    }

    private static long getChangeDate_Transaction(XTransactionEvent xte) {
        Iterator<XAtomicEvent> evIt = xte.iterator();
        long lastModified = 0;
        long creationDate = 0;
        while(evIt.hasNext()) {
            XAtomicEvent xae = evIt.next();
            // Only field events can carry dates. Other atomic events are skipped.
            if(!(xae instanceof XFieldEvent)) {
                continue;
            }
            XFieldEvent xafe = (XFieldEvent)xae;
            lastModified = Math.max(lastModified, getLastModified(xafe));
            // The last-modified date takes precedence. Creation dates are only collected until a
            // last-modified value appears.
            if(lastModified == 0) {
                creationDate = Math.max(creationDate, getCreationDate(xafe));
            }
            // The first positive last-modified value ends the scan, so later field events in the
            // transaction are not examined.
            if(lastModified > 0) {
                break;
            }
        }
        return Math.max(lastModified, creationDate);
    }

    private static long getChangeDate_Atomic(XEvent ae) {
        long changeDate = 0;
        if(ae instanceof XFieldEvent) {
            XFieldEvent afe = (XFieldEvent)ae;
            changeDate = getLastModified(afe);
            // Creation date is the fallback when the field event carries no last-modified value.
            if(changeDate == 0) {
                changeDate = getCreationDate(afe);
            }
        }
        return changeDate;
    }

    private static long getCreationDate(XFieldEvent afe) {
        if(afe.getFieldId().equals(VocabularyCModel.ATTRIBUTE_CREATION_DATE)) {
            XValue v = afe.getNewValue();
            // A null new value is only expected for a removal, which counts as no date, i.e. 0.
            if(v == null) {
                assert afe.getChangeType() == ChangeType.REMOVE;
                return 0;
            } 
            {
                assert v != null;
                assert v instanceof XLongValue : "is " + v;
                XLongValue lv = (XLongValue)v;
                return lv.contents();
            }
        }
        return 0;
    }

    private static long getLastModified(XFieldEvent afe) {
        if(afe.getFieldId().equals(VocabularyCModel.ATTRIBUTE_LAST_MODIFIED)) {
            XValue v = afe.getNewValue();
            // A removed last-modified value gives 0, so the creation date or no date is used
            // instead.
            if(v == null) {
                assert afe.getChangeType() == ChangeType.REMOVE;
                return 0;
            } 
            {
                assert v != null;
                assert v instanceof XLongValue : "is " + v;
                XLongValue lv = (XLongValue)v;
                return lv.contents();
            }
        }
        return 0;
    }

}

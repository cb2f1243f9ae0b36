/*
 * Loads a project's knowledge-model state from a locked directory store and returns it ready for
 * editing. It reads or creates the project properties, adds built-in knowledge to the base, and
 * then sorts the store's files against the recorded import steps. If saved history exists, the
 * base is filled from history. Otherwise newly found files are imported, one step is recorded for
 * each success, and the result is written to history. For the whole load, a report-file reporter
 * is attached to the progress reporter and detached at the end. Change recording starts only once
 * history and properties are on disk.
 */
package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.impl.FileStreamSource;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.ImportResult;
import de.dalsano.dwzmodel.io.import_from_x.ImportManager;
import de.dalsano.mybase.model.FileProgressReporter;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.id.XidCodec;
import org.xydra.index.IPair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

class StateManager_Load {

    /**
     * Holds the files sorted by createImportJob; doLoadState reads addedFiles and looks up their
     * importers.
     */
    static class ImportJob {

        Set<File> addedFiles = new HashSet<File>();
        Set<File> removedFiles = new HashSet<File>();
        Set<File> updatedFiles = new HashSet<File>();
        Set<File> unchangedFiles = new HashSet<File>();

        /**
         * Filled only for files in addedFiles, so looking up an added file in doLoadState finds
         * the importer that recognised it.
         */
        Map<File, IKgifStreamImporter> importers = new HashMap<File, IKgifStreamImporter>();
    }

    /**
     * Keeps only valid import steps, renumbers them from zero, then checks each step's file in the
     * public area of the store. Any importable file that no step refers to is added with its
     * importer. For example, a step recorded with lastModified 1000 counts as unchanged if the
     * file still reads 1000, updated if it reads 1200, and removed if the file is gone.
     */
    private static ImportJob createImportJob(DirStore dirStore, ProjectProperties projectProps, IoProgressReporter iop) {

        // compile list of all steps we are able to process
        List<ProjectProperties.Step> listOfStepsWeCanProcess = new ArrayList<ProjectProperties.Step>();
        for (int stepNo = 0; stepNo < projectProps.getNumberOfSteps(); stepNo++) {
            ProjectProperties.Step step = projectProps.getStep(stepNo);
            assert step != null;
            // Steps of any process other than "import" are dropped: deprecated types silently,
            // unknown types with a progress message.
            if (step.getProcess().equals("import")) {
                // normal import step
                if (isValid(step)) {
                    listOfStepsWeCanProcess.add(step);
                }
            } else if (!ProjectProperties.PROCESS_DEPRECATED.contains(step.getProcess())) {
                iop.reportProgress("Found unknown process type '" + step.getProcess() + "', ignoring.");
            }
        }

        // re-number existing Steps
        projectProps.deleteAllSteps();
        // Kept steps are recreated at contiguous indices, so kept steps from slots 0 and 2 become
        // 0 and 1. Later code appends new steps at getNumberOfSteps(), which relies on there being
        // no gaps.
        for (int stepNo = 0; stepNo < listOfStepsWeCanProcess.size(); stepNo++) {
            ProjectProperties.Step targetStep = projectProps.createStep(stepNo);
            ProjectProperties.Step sourceStep = listOfStepsWeCanProcess.get(stepNo);
            targetStep.copyAllSubKeyValuesFrom(sourceStep);
        }

        ImportJob importJob = new ImportJob();

        // detect removedFiles or updated Files
        for (int stepNo = 0; stepNo < projectProps.getNumberOfSteps(); stepNo++) {
            ProjectProperties.Step step = projectProps.getStep(stepNo);
            String localName = step.getSourceFilename();
            assert localName != null;
            File alreadyImportedFile = dirStore.getPublicFile(localName);
            if (alreadyImportedFile.exists()) {
                final long ageAtImportTime = step.getSourceFileLastModified();
                final long ageNow = alreadyImportedFile.lastModified();
                // Timestamps must match exactly, so a file that is older or newer than recorded
                // both count as updated.
                if (ageAtImportTime == ageNow) {
                    importJob.unchangedFiles.add(alreadyImportedFile);
                } else {
                    importJob.updatedFiles.add(alreadyImportedFile);
                }
            } else {
                importJob.removedFiles.add(alreadyImportedFile);
            }
        }
        // detect addedFiles
        List<IPair<File, IKgifStreamImporter>> lookImportableFiles = ImportManager.listFilesThatAreImportable(dirStore, iop);
        for (IPair<File, IKgifStreamImporter> importable : lookImportableFiles) {
            File importableFile = importable.getFirst();
            // File.equals compares paths, so an importable file counts as known only if its path
            // equals the one built from the step's filename.
            if (importJob.unchangedFiles.contains(importableFile) || importJob.updatedFiles.contains(importableFile)) {
                // not new
                continue;
            }
            // not seen before
            assert !importJob.removedFiles.contains(importableFile);
            importJob.addedFiles.add(importableFile);

            importJob.importers.put(importableFile, importable.getSecond());
        }

        return importJob;
    }

    /**
     * Rejects a step with a negative revision, no source filename, or a lastModified of
     * Long.MAX_VALUE.
     */
    private static boolean isValid(ProjectProperties.Step step) {
        return step.getRevision() >= 0 && step.getSourceFilename() != null && step.getSourceFileLastModified() < Long.MAX_VALUE;
    }

    private static final Logger log = LoggerFactory.getLogger(StateManager_Load.class);

    /**
     * Asserts that the store exists and is locked on this OS and that the base is non-null. Throws
     * IOException from history or property writes.
     */
    static KnowledgeModelState doLoadState(DirStore dirStore, IMyBase myBase, IoProgressReporter iop) throws IOException {

        assert dirStore != null;
        assert dirStore.exists();
        assert dirStore.isLockedOnThisOS();
        assert myBase != null;

        DwzFileFormats.init();

        // prepare log file
        File reportFile = dirStore.getShadowFile(
                HumanReadableText.fullDate_HH_MM(TimeProvider.getCurrentTimeInMillis())
                        // name
                        + "--" + XidCodec.encode(dirStore.getFileName(), 100)
                        // type
                        + "--" + "report.txt"
                );

        // The report file is named from the current time to the minute and the encoded store name,
        // so each load gets its own report. It receives every progress message until it is removed
        // in the finally block.
        FileProgressReporter fileReporter = new FileProgressReporter(reportFile);
        iop.addBaseReporter(fileReporter);

        ProjectProperties projectProperties = loadOrCreateProjectProperties(dirStore, iop);

        iop.reportProgress("Adding built-in knowledge");

        MyBases.addBuiltins(myBase, iop);

        iop.reportProgress("Scanning for importable files");
        // Steps are renumbered in memory here; they reach disk only with the properties written
        // after import or history loading.
        final ImportJob importJob = createImportJob(dirStore, projectProperties, iop);

        try {
            final CacheManager cacheManager = CacheManager.create();

            final HistoryManager historyManager;
            // Saved history takes precedence: in this branch no file is imported and no step is
            // added, even if new files were found.
            if (HistoryManager.hasHistory(dirStore)) {
                iop.reportProgress("Found user-saved changes in history, loading those.");
                // load MyBase from history
                historyManager = HistoryManager.open(dirStore, projectProperties, cacheManager, myBase, iop, true);
            } else {
                // use importers to fill the model
                if (!importJob.addedFiles.isEmpty()) {
                    iop.reportProgress("Trying to auto-import files");
                }
                // addedFiles is a HashSet, so the import order is not defined.
                for (File f : importJob.addedFiles) {
                    IRepeatableStreamSource source = new FileStreamSource(f);
                    IKgifStreamImporter importer = importJob.importers.get(f);
                    ImportResult importResult = ImportManager.doImportFromSourceToMyBaseWithImporter(dirStore, source, importer, myBase, iop);
                    // A step is appended only on success. It records the model revision after this
                    // import, the bare file name and its timestamp, which the next load compares
                    // in createImportJob.
                    if (importResult.success) {
                        // Create a step
                        int stepNo = projectProperties.getNumberOfSteps();
                        ProjectProperties.Step step = projectProperties.createStep(stepNo);
                        step.setProcess("import");
                        step.setRevision(myBase.getXModel().getRevisionNumber());
                        step.setSourceFilename(f.getName());
                        step.setSourceFileLastModified(f.lastModified());
                    }

                    // The source is closed after each file, whether or not the import succeeded.
                    source.close();
                }

                iop.reportProgress("Done reading files into memory, now store as DWZ native storage format");
                // write MyBase to history
                historyManager = HistoryManager.writeMyBaseToHistory(dirStore, projectProperties, cacheManager, myBase, iop);
            }

            // store project properties
            dirStore.writeProjectProperties(projectProperties);

            // history must be on disk by now
            assert dirStore.getHistoryFile().exists() : "HistoryFile not found";

            // Recording starts only after history and properties are on disk, so later edits are
            // recorded on top of the loaded state.
            historyManager.startRecordingChangesOn(dirStore, myBase.getXModel(), iop);
            KnowledgeModelState kms = new KnowledgeModelState(dirStore, projectProperties, historyManager);
            myBase.indexManager().assertIndexesAre_computed_updating(true, true);
            iop.reportProgressSuccess("Done");
            return kms;
        } finally {
            // close fileReporter
            try {
                // A failure to close is logged at trace level and swallowed, so it cannot replace
                // the returned state or a pending exception; the reporter is detached either way.
                fileReporter.close();
            } catch (Exception e) {
                log.trace("IO", e);
            }
            iop.removeBaseReporter(fileReporter);
        }
    }

    /**
     * @param dirStore          for files of project
     * @param iop               to report to
     * @return a valid projectProperties
     * @throws RuntimeException to cancel the loading process
     */
    private static ProjectProperties loadOrCreateProjectProperties(DirStore dirStore, IoProgressReporter iop) {
        // A null result means the store has no properties yet. Read, create and write failures all
        // become RuntimeException.
        ProjectProperties projectProperties;
        try {
            projectProperties = dirStore.readProjectProperties();
        } catch (IOException e) {
            log.warn("Could not read loadJob", e);
            throw new RuntimeException("Error", e);
        }
        if (projectProperties == null) {
            // create one
            try {
                projectProperties = ProjectProperties.create(-21L, -21L);
            } catch (IOException e) {
                log.warn("Could not create projectProperties", e);
                iop.reportException(e);
                throw new RuntimeException(e);
            }
            assert projectProperties != null;

            // store for later updates
            try {
                // New properties are written at once so that later writes update an existing file.
                dirStore.writeProjectProperties(projectProperties);
            } catch (IOException e) {
                log.warn("Could not write projectProperties", e);
                iop.reportException(e);
                throw new RuntimeException(e);
            }
        }
        assert projectProperties != null;
        return projectProperties;
    }
}

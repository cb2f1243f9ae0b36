package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.impl.InputStreamSource;
import com.valtevex.kgif.io.common.util.StreamSources;
import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.desktop.Desktop;
import de.dalsano.dwzmodel.api.FileUpload;
import de.dalsano.dwzmodel.io.ImportResult;
import de.dalsano.dwzmodel.io.export_to_x.ExportManager;
import de.dalsano.dwzmodel.io.import_from_x.ImportManager;
import de.dalsano.dwzmodel.io.import_kgif_110.Kgif1_1_0Manager;
import de.dalsano.dwzmodel.io.util.ReportingImportStream;
import de.dalsano.files.FileTools;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.kfacet.impl.wiki.WikiTextIndex;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.resourceloader.ResourceLoaderTool;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.textsearch.text.TextIndex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.core.model.XChangeLog;
import org.xydra.core.model.XModel;
import org.xydra.env.Env;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * This service is responsible for booting up and shutting down
 */
public class StateManager {

	private static final Logger log = LoggerFactory.getLogger(StateManager.class);

	public static final String PREFIX_UNNAMED = "Unnamed-";

	public static IMyBase createMyBase(IoProgressReporter iop) {
		log.info("Creating event bus");
		IConfig conf = Env.get().conf();

		EventBus eventBus = conf.getResolver(EventBus.class).resolve();
		iop.getClock().stopAndStart("stateManager-eventbus");

		IMyBase myBase = new MyBaseImpl(eventBus, iop);
		iop.getClock().stopAndStart("stateManager-myBase");

		return myBase;
	}

	/**
	 * @param dirStore
	 * @param projectProperties
	 * @return {@link FileMeta} from given parameters
	 */
	private static FileMeta getFileMeta(DirStore dirStore, ProjectProperties projectProperties) {
		// -20 marks "no project properties"; -1 below marks an unknown or zero age for creation
		// and modification times.
		long rev = projectProperties == null ? -20 : projectProperties.getStoredRevision();
		long created = -1;
		try {
			created = FileTools.creationDateMin(dirStore.getPublicLocalDir(), FileTools.ALL_FILES_AND_DIRS_FILTER).getAge();
		} catch(IOException e) {
		}
		// An age of 0 is treated like "unknown" and mapped to -1, the same as a failed
		// creation-date lookup.
		if(created == 0) {
			created = -1;
		}
		long lastModified = FileTools.lastModifiedMax(dirStore.getPublicLocalDir(), FileTools.ALL_FILES_AND_DIRS_FILTER).getAge();
		if(lastModified == 0) {
			lastModified = -1;
		}
		long size = dirStore.getSize();
		String metaStr = dirStore.getMetaString();
		String filenameNotEncoded = dirStore.getFileName();
		return new FileMeta(filenameNotEncoded, lastModified, created, size, metaStr, rev);
	}

	private static String getNewUnnamedName(StateManager stateManager, IoProgressReporter iop) {
		List<String> names = stateManager.getUsedLocalNames();
		int i = 1;
		String unnamedName;
		// Tries "Unnamed-1", "Unnamed-2", ... and returns the first name not among the existing
		// directory names; the chosen name is not reserved, so a concurrent creator can still take
		// it.
		do {
			unnamedName = PREFIX_UNNAMED + i;
			i++;
		} while(names.contains(unnamedName));
		return unnamedName;
	}

	/**
	 * Open a built-in resource as InputStream
	 * 
	 * @param localName
	 * @return {@link InputStream}
	 */
	private static InputStream openBuiltinLocalResource(String localName) {
		String resourceName = "builtins/" + localName;
		return ResourceLoaderTool.inputStreamFromClassLoader(resourceName);
	}

	private static void writeActiveFileToConf(String localName) {
		IConfig conf = Env.get().conf();
		conf.set("files-activeName", localName);
		try {
			String appName = conf.getString("appName");
			Desktop.writeUserConf(appName, conf);
		} catch(IOException e) {
			// A failure to persist the user config is rethrown unchecked, so callers see it even
			// without declaring IOException.
			throw new RuntimeException("Error", e);
		}
	}

	private KnowledgeModelState activeKnowledgeModelState;

	private final File publicDirRoot;

	private final File shadowDirRoot;
	private ServiceState serviceState = ServiceState.running;

	@RequireConf("knowledgeFileRootDir")
	public StateManager() {
		IConfig conf = Env.get().conf();

		String publicDirName = conf.getString("knowledgeFileRootDir");
		this.publicDirRoot = new File(publicDirName);
		assert this.publicDirRoot != null : "Config contains no directory for knowledge files";
		String appName = conf.getString("appName");
		this.shadowDirRoot = Desktop.getDataDir(appName);
		assert this.shadowDirRoot != null;
		assert this.publicDirRoot != null : "Config contains no directory for knowledge file cache files";

		log.info("Using " + this.publicDirRoot.getAbsolutePath() + " as storage directory");
		// Only the parent directories are created; the root directories themselves are left for
		// DirStore to create.
		this.publicDirRoot.getParentFile().mkdirs();
		this.shadowDirRoot.getParentFile().mkdirs();
	}

	private void closeActiveStore() {
		this.activeKnowledgeModelState.close();
		this.activeKnowledgeModelState = null;
	}

	/**
	 * Boot an empty {@link StateManager}
	 * 
	 * @param iop
	 * @throws IOException
	 */
	void doBoot(IoProgressReporter iop) throws IOException {

		// The MyBase write lock is held for the whole boot so no other operation sees a
		// half-created myBase.
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {

			assert ModuleManager.get().getMyBase() == null : "we are not booting, but found an existing myBase - wrong state";
			assert !isKnowledgeFileOpen() : "during boot no file should be open";

			// TODO get an eventbus/observer thingy here too?

			// Mybase - packaged global data (reset automatically)
			step_000_CreateAndSetMyBase(iop);
			iop.getClock().stopAndStart("statemanager-createAndSetMyBase");

			IMyBase myBase = ModuleManager.get().getMyBase();
			assert myBase != null : "mybase should have been created by now";

			IConfig conf = Env.get().conf();

			// With no remembered file, a fresh unnamed file is started; otherwise the last file is
			// reopened, and an open failure is only reported, so boot still finishes.
			String lastOpenedlocalName = conf.tryToGetAs("files-activeName", String.class);
			if(lastOpenedlocalName == null) {
				step_100_StartUnnamed(myBase, iop);
			} else {
				iop.reportProgress("Opening last used file '" + lastOpenedlocalName + "'");
				try {
					step_100_Open(myBase, lastOpenedlocalName, iop);
				} catch(Exception e) {
					iop.reportException(e);
				}
			}

		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	void doCancel(IoProgressReporter iop) {
		assert this.serviceState.isRunning() || this.serviceState.isStarting();

		this.serviceState = this.serviceState.goTo(ServiceState.stopping);
	}

	/**
	 * Close current knowledge file (save and shutdown event recorder, reset
	 * ontology model)
	 * 
	 * @param myBase
	 * @throws IOException
	 */
	void doClose(IMyBase myBase, IoProgressReporter iop) throws IOException {
		assert myBase != null;
		assert isKnowledgeFileOpen();

		step_500_Close(myBase, iop);

		assert !isKnowledgeFileOpen();
	}

	/**
	 * Copy
	 * 
	 * @param targetRevision
	 * @param targetFilename
	 * @param fileFormat
	 * @param iop
	 * @throws IOException
	 */
	FileManager.CopyResult doCopyTo(long targetRevision, String targetFilename, FileFormat fileFormat, IoProgressReporter iop) throws IOException {

		iop.reportProgress("Copying " + getActiveFileName() + " to " + targetFilename + " ...");

		IMyBase myBase = ModuleManager.get().getMyBase();
		assert myBase != null;
		assert isKnowledgeFileOpen();

		// A read lock on the item set is enough because the copy only reads the model while
		// writing it to the new store.
		ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().lock();

		try {

			log.info("Creating a new knowledge file name");

			long copyRev = targetRevision;
			// -30 means "current revision": the copy is taken at the model's present revision
			// number instead of a caller-given one.
			if(copyRev == -30L) {
				copyRev = myBase.getXModel().getRevisionNumber();
			}

			String baseName = targetFilename;
			String targetName = baseName;
			DirStore dirStore = null;
			int i = 1;
			// Retries with "--2", "--3", ... appended to the base name each time DirStore.open
			// throws IllegalStateException; e.g. "Notes" becomes "Notes--2", then "Notes--3". Any
			// other exception leaves the loop and makes the method return null.
			while(dirStore == null) {
				try {
					dirStore = DirStore.open(this.publicDirRoot, this.shadowDirRoot, targetName, iop, true, true, true);
				} catch(IllegalStateException e) {
					i++;
					targetName = baseName + "--" + i;
				}
			}
			iop.reportProgress("Starting new file '" + targetName + "'");

			ProjectProperties pp = ProjectProperties.create(copyRev, copyRev);
			CacheManager cm = CacheManager.create();

			HistoryManager.write(dirStore, pp, myBase, cm, copyRev);

			iop.reportProgressSuccess("Copied");

			return new FileManager.CopyResult(targetName, copyRev);

		} catch(Exception e) {
			// Every failure, including IOException, is turned into a null result, so callers must
			// treat null as "copy failed".
			return null;
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().unlock();
		}
	}

	/**
	 * Close current knowledge file (save and shutdown event recorder, reset
	 * ontology model) open new unnamed knowledge file (create and fill with
	 * default data, start event recorder, save up front)
	 * 
	 * @param iop
	 * @throws IOException
	 */
	void doCreateNew(IoProgressReporter iop) throws IOException {

		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();

		try {

			// FIXME get an eventbus/observer thingy here too?
			IMyBase myBase = ModuleManager.get().getMyBase();
			assert myBase != null;

			// close
			if(isKnowledgeFileOpen()) {
				step_500_Close(myBase, iop);
			}
			// If closing the current file reported a failure, no new file is started, leaving
			// nothing open.
			if(iop.isFaillure())
				return;

			// open
			step_100_StartUnnamed(myBase, iop);

		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * Export into given format
	 * 
	 * @param sink
	 * @param ff
	 * @param iop
	 * @throws IOException
	 */
	void doExportTo(IStreamSink sink, FileFormat ff, IoProgressReporter iop) throws IOException {

		assert isKnowledgeFileOpen();
		IMyBase myBase = ModuleManager.get().getMyBase();
		assert myBase != null;

		ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().lock();

		try {

			ExportManager.doExportToStream(myBase, sink, ff, iop);

		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().unlock();
		}
	}

	/**
	 * Import built-in data into currently open file
	 * 
	 * @param localName
	 * @param iop
	 * @throws IOException
	 */
	void doImportBuiltin(String localName, IoProgressReporter iop) throws IOException {
		// TODO allow to import into no knowledge file open?
		assert ModuleManager.get().getMyBase() != null;
		assert localName != null;

		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();

		try {

			InputStream in = openBuiltinLocalResource(localName);
			// A missing built-in resource is a reported failure, not an exception.
			if(in == null) {
				iop.reportProgressFailed("Built-in resource not found '" + localName + "'");
				return;
			}

			InputStreamSource inputStreamSource = new InputStreamSource(localName, in);
			IMyBase myBase = ModuleManager.get().getMyBase();
			ImportResult importResult = Kgif1_1_0Manager.readValidSortedKgif1_1_0fromSourceIntoMyBase(inputStreamSource, myBase, iop);
			inputStreamSource.close();
			iop.reportProgress("Done importing built-in resource '" + localName + "'");
			iop.reportProgressDone(importResult.success);

		} catch(Exception e) {
			iop.reportException(e);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}

	}

	/**
	 * @param upload
	 *            data to merge into current file
	 * @param iop
	 * @throws IOException
	 */
	void doImportUpload(FileUpload upload, IoProgressReporter iop) throws IOException {

		assert isKnowledgeFileOpen();
		assert ModuleManager.get().getMyBase() != null;

		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();

		try {

			try (ReportingImportStream ris = new ReportingImportStream(iop, upload.getInputStream());
					InputStreamSource source = new InputStreamSource(upload.getContentName(), ris)) {

				source.setContentType(upload.getContentType());

				IMyBase myBase = ModuleManager.get().getMyBase();
				DirStore dirStore = this.activeKnowledgeModelState.dirStore();
				// Autosave is paused while the upload is merged and restored in the finally block.
				this.activeKnowledgeModelState.historyManager().setAutosave(false);
				File tempFile = ImportManager.createImportTempFile(source, dirStore);
				// The upload stream can be read only once; copying it to a temp file lets the
				// importer detection and the import itself each read it from the start.
				IRepeatableStreamSource repeatableStreamSource = StreamSources.makeRepeatableViaTempFile(source, tempFile);
				repeatableStreamSource.setContentType(source.getContentType());
				repeatableStreamSource.setSourceName(source.getSourceName());
				IKgifStreamImporter importer = ImportManager.getImporter(repeatableStreamSource, iop);
				if(importer == null) {
					iop.reportProgressFailed("Found no importer");
					return;
				}
				ImportResult importResult = ImportManager.doImportFromSourceToMyBaseWithImporter(dirStore, repeatableStreamSource, importer, myBase, iop);

				// FIXME update links/index/inferencing
				if(importResult.success) {
					iop.reportProgress("Added data from upload as KGIF 1.1.0");
				} else {
					iop.reportProgressFailed("Could not import");
				}
			}
		} finally {
			// Runs even when the import fails or no importer is found, so autosave, switched off
			// for the import, is always switched back on and the pending events are persisted.
			this.activeKnowledgeModelState.historyManager().setAutosave(true);
			this.activeKnowledgeModelState.historyManager().persistAutoSavedEvents();
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * @param localName
	 * @param iop
	 * @return success
	 * @throws IOException
	 */
	boolean doOpen(String localName, IoProgressReporter iop) throws IOException {

		// XXX get an eventbus/observer thingy here too? Careful to avoid oder
		// issues (some observers are not reset yet at this point)

		IMyBase myBase = ModuleManager.get().getMyBase();
		assert myBase != null;
		assert localName != null;

		// The lock is taken before the close, and the close runs inside the try, so the write lock
		// is released even if step_500_Close throws.
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();

		try {

			if(isKnowledgeFileOpen()) {
				// close
				step_500_Close(myBase, iop);
			}

			// open
			step_100_Open(myBase, localName, iop);
			// Only reached when step_100_Open does not throw, so a failed open never becomes the
			// remembered active file for the next boot.
			writeActiveFileToConf(localName);

		} catch(Throwable t) {
			log.warn("Encountered problem", t);
			iop.reportException(t);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}

		// Success is read from the progress reporter, not from the open call, because failures
		// here are reported to it rather than thrown.
		return iop.isSuccess();
	}

	/**
	 * @return filename of active file (without directory)
	 */
	public String getActiveFileName() {
		if(this.activeKnowledgeModelState == null)
			return null;
		return this.activeKnowledgeModelState.dirStore().getFileName();
	}

	/**
	 * Retrieve sorted(!) list of meta data of all local files <br>
	 * TODO should give IloProgressReporter for feedback more quickly (the access
	 * to the underlying file system is likely the bottleneck)
	 * 
	 * @param iop
	 * @return list
	 * @throws IOException
	 */
	List<FileMeta> getLocalFileMetas(IoProgressReporter iop) throws IOException {
		List<FileMeta> fileMetas = new ArrayList<>();
		for(String name : getUsedLocalNames()) {
			// Opened with all flags false, for reading metadata only; a null store is reported and
			// skipped, not thrown.
			DirStore dirStore = DirStore.open(this.publicDirRoot, this.shadowDirRoot, name, iop, false, false, false);
			if(dirStore == null) {
				iop.reportProgress("Could not read metadata of '" + name + "'");
			} else {
				ProjectProperties projectProperties = dirStore.readProjectProperties();
				FileMeta fileMeta = getFileMeta(dirStore, projectProperties);
				fileMetas.add(fileMeta);
			}
		}
		Collections.sort(fileMetas, new Comparator<FileMeta>() {

			/**
			 * @param first
			 * @param second
			 * @return negative if first is smaller than second (and so on)
			 */
			@Override
			public int compare(FileMeta first, FileMeta second) {
				if(first.getFilename().startsWith(PREFIX_UNNAMED) && second.getFilename().startsWith(PREFIX_UNNAMED)) {
					try {
						String aNum = first.getFilename().substring(PREFIX_UNNAMED.length());
						String bNum = second.getFilename().substring(PREFIX_UNNAMED.length());
						int aInt = Integer.parseInt(aNum);
						int bInt = Integer.parseInt(bNum);
						// Both suffixes parsed as ints, so "Unnamed-10" sorts after "Unnamed-9"
						// rather than between "Unnamed-1" and "Unnamed-2"; e.g. 3 vs 10 gives
						// -1*(10-3) = -7, first before second. Any non-numeric suffix throws and
						// falls through to the default compare.
						return -1 * (bInt - aInt);
					} catch(Throwable t) {
						// fall back to default compare
						StateManager.log.warn("Could not compare Unnamed files " + first.getFilename() + " and " + second.getFilename(), t);
					}
				}
				return first.compareTo(second);
			}
		});
		return fileMetas;
	}

	/**
	 * @param gap
	 *            maximal gap between versions
	 * @param maxVersions
	 *            maximal number of events per version
	 * @return file versions of the current model, newest first
	 */
	List<FileVersion> getLocalFileVersions(long gap, int maxVersions, IoProgressReporter iop) throws IOException {
		IMyBase myBase = ModuleManager.get().getMyBase();
		XModel xmodel = myBase.getXModel();
		XChangeLog changeLog = xmodel.getChangeLog();
		List<FileVersion> fileVersions = HistoryManager.getFileVersions(changeLog, myBase, 0, Long.MAX_VALUE, gap, maxVersions);
		// Versions come from the history oldest first and are reversed so the newest is first.
		Collections.reverse(fileVersions);
		return fileVersions;
	}

	public File getPublicDir() {
		return this.publicDirRoot;
	}

	/**
	 * @return the unescaped names of the directories in the public directory
	 */
	public List<String> getUsedLocalNames() {
		// Only directories count as knowledge files; a null listing, e.g. when the root is
		// missing, yields an empty list.
		File[] files = this.publicDirRoot.listFiles(FileTools.NO_FILES_ALL_DIRS_FILTER);
		List<String> knames = new ArrayList<>();
		if(files != null) {
			Iterators.addAll(Iterators.transform(Arrays.asList(files).iterator(), new ITransformer<File, String>() {
				@Override
				public String transform(File f) {
					String filename = f.getName();
					return EncTool.unescapeFilename(filename);
				}
			}), knames);
		}
		return knames;
	}

	private boolean isKnowledgeFileOpen() {
		return this.activeKnowledgeModelState != null;
	}

	/**
	 * Create a new myBase and set it in the {@link ModuleManager}
	 * 
	 * @param iop
	 */
	@RequireConfInstance(EventBus.class)
	private void step_000_CreateAndSetMyBase(IoProgressReporter iop) {
		assert ModuleManager.get().getMyBase() == null;
		assert !isKnowledgeFileOpen();
		assert iop != null;

		iop.reportProgress("Preparing knowledge model");

		IMyBase myBase = createMyBase(iop);
		iop.getClock().stopAndStart("stateManager-mybase");

		TextIndex<XId> bucketWikiText = myBase.searchEngine().getOrCreateBucket("wikiText");
		new WikiTextIndex(myBase.indexManager(), bucketWikiText);
		iop.getClock().stopAndStart("stateManager-wikiTextIndex");

		// setup content types - could be moved to an extension point
		KgifContentTypes.registerContentTypes();
		iop.getClock().stopAndStart("stateManager-kgifContentTypes");

		// myBase is published to the ModuleManager before the name index is computed, so that code
		// which looks it up during indexing finds it.
		ModuleManager.get().setMyBase(myBase);
		iop.getClock().stopAndStart("stateManager-step000-done");

		// check that indices are so far as we expect them to be
		myBase.indexManager().assertIndexesAre_computed_updating(null, false);

		// we depend on the 'name' index or more exactly: the subject/owner field
		// (and on the "type" index for that one)
		IndexState nameIndexState = myBase.indexManager().getIndexState(myBase.nameIndex());
		// The name index is switched to updating and computed eagerly because later steps depend
		// on it and on the type index it relies on.
		myBase.indexManager().setUpdating(myBase.nameIndex(), true);
		nameIndexState.ensureIsComputed(iop);

		// run only in asserts to avoid needless object creation in live runs
		assert myBase.itemSet().isEmpty();
		assert myBase.infModel().isEmpty();
	}

	/**
	 * Open a file, load it to MyBase
	 * 
	 * @param myBase
	 * @param localName
	 * 
	 * @throws IOException
	 */
	private void step_100_Open(IMyBase myBase, String localName, IoProgressReporter iop) throws IOException {
		assert !isKnowledgeFileOpen();

		DirStore dirStore = DirStore.open(this.publicDirRoot, this.shadowDirRoot, localName, iop, true, false, false);
		// A missing or unopenable store is reported as a failure and leaves no file open; the
		// assert below then fails when assertions are enabled.
		if(dirStore == null) {
			iop.reportProgressFailed("Could not open '" + localName + "'");
			return;
		}
		step_200_LoadState(dirStore, myBase, iop);

		assert this.activeKnowledgeModelState != null;
	}

	/**
	 * Start a new unnamed file in MyBase
	 * 
	 * @param myBase
	 * @param iop
	 * @throws IOException
	 */
	private void step_100_StartUnnamed(IMyBase myBase, IoProgressReporter iop) throws IOException {

		assert myBase != null;
		assert myBase.itemSet().isEmpty();
		assert myBase.infModel().isEmpty() : "infModel=" + myBase.infModel().dump();
		assert !isKnowledgeFileOpen();

		log.info("Creating a new knowledge file name");
		String unnamedName = getNewUnnamedName(this, iop);
		DirStore dirStore = null;
		// Loops until DirStore.open returns non-null, choosing a fresh name after each failed
		// attempt and logging a warning each pass.
		while(dirStore == null) {
			dirStore = DirStore.open(this.publicDirRoot, this.shadowDirRoot, unnamedName, iop, true, true, false);
			if(dirStore == null) {
				// indicates that we possibly have a race condition
				log.warn("An unlikely race condition happened. Name: '" + unnamedName + "'");
				unnamedName = getNewUnnamedName(this, iop);
			}
		}
		iop.reportProgress("Starting new file '" + unnamedName + "'");

		ProjectProperties projectProperties = ProjectProperties.create(0, 0);

		CacheManager cacheManager = CacheManager.create();

		HistoryManager historyManager = HistoryManager.open(dirStore, projectProperties, cacheManager, myBase, iop, false);

		log.info("Adding built-ins");
		assert ModuleManager.get().getMyBase() != null;
		// Built-ins are added after the history manager is opened but before recording starts, so
		// they go into the initial write rather than into the recorded change events.
		MyBases.addBuiltins(myBase, iop);
		assert !myBase.itemSet().isEmpty();

		// gets autosaved
		historyManager.startRecordingChangesOn(dirStore, myBase.getXModel(), iop);

		KnowledgeModelState kms = new KnowledgeModelState(dirStore, projectProperties, historyManager);
		// The state must be set before finishCaches and the final write, and before the end of the
		// method, because the caller's asserts and later close rely on a file being open.
		this.activeKnowledgeModelState = kms;
		assert isKnowledgeFileOpen();

		cacheManager.finishCaches(dirStore, myBase, iop);

		// FIXME this should be recorded(?) TODO what we want to do here?
		HistoryManager.write(dirStore, projectProperties, myBase, cacheManager, -30L);

		writeActiveFileToConf(unnamedName);

		assert !myBase.itemSet().isEmpty();

	}

	/**
	 * Load the state
	 * 
	 * @param dirStore
	 * @param myBase
	 * @param iop
	 */
	private void step_200_LoadState(DirStore dirStore, IMyBase myBase, IoProgressReporter iop) throws IOException {
		assert myBase != null;
		assert myBase.eventBus() != null;

		KnowledgeModelState kms = StateManager_Load.doLoadState(dirStore, myBase, iop);
		assert kms != null;
		assert kms.dirStore().exists();
		// A loaded file must carry a real stored revision; -1 is not allowed here.
		assert kms.projectProperties().getStoredRevision() != -1L;

		this.activeKnowledgeModelState = kms;
	}

	/**
	 * Merely shut down store
	 * 
	 * @param myBase
	 * @param iop
	 */
	private void step_500_Close(IMyBase myBase, IoProgressReporter iop) {
		assert myBase != null;
		assert isKnowledgeFileOpen();
		iop.reportProgress("Stopping current Knowledge File ...");

		// Index updating is stopped before the store closes and the model is cleared, so clearing
		// does not trigger index updates; afterwards the indices are checked to be not updating.
		myBase.indexManager().setUpdating(false);
		// autosave events according to caching strategy and stop recording
		closeActiveStore();

		iop.reportProgress("Clear");
		// if myBase contains an ontology model, might need to reset() / close it
		myBase.clear();
		// check that indices are so far as we expect them to be
		myBase.indexManager().assertIndexesAre_computed_updating(null, false);

		assert !isKnowledgeFileOpen();
	}

}

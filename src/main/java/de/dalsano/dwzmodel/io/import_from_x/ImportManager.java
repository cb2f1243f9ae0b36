package de.dalsano.dwzmodel.io.import_from_x;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.KgifMeta;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.ITempFileProvider;
import com.valtevex.kgif.io.common.KnownKgifImporter;
import com.valtevex.kgif.io.common.impl.AbstractImporterToEntityHandler;
import com.valtevex.kgif.io.common.impl.AbstractKgifImporter;
import com.valtevex.kgif.io.common.impl.AbstractTransformingKgifImporter;
import com.valtevex.kgif.io.common.impl.FileStreamSink;
import com.valtevex.kgif.io.common.impl.FileStreamSource;
import com.valtevex.kgif.io.common.impl.Kgif1_1_0_Importer;
import com.valtevex.kgif.io.common.impl.NoUnicodeReplacementCharFilterReader;
import com.valtevex.kgif.io.common.util.KgifNIO;
import com.valtevex.kgif.io.common.util.StreamSources;
import com.google.common.collect.Sets;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.ImportResult;
import de.dalsano.dwzmodel.io.import_before_kgif.DataFilesImporter;
import de.dalsano.dwzmodel.io.import_before_kgif.ItemsXmlImporter;
import de.dalsano.dwzmodel.io.import_before_kgif.XStreamImporter;
import de.dalsano.dwzmodel.io.import_kgif_110.Kgif1_1_0Manager;
import de.dalsano.dwzmodel.io.import_kgif_old.Kgif1_0_0Importer;
import de.dalsano.dwzmodel.io.import_kgif_old.Kgif1_0_1Importer;
import de.dalsano.dwzmodel.io.util.KgifManager;
import de.dalsano.dwzmodel.state.DirStore;
import de.dalsano.files.FileTools;
import de.dalsano.files.FilenameUtils;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.Unicodes;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xydra.index.IPair;
import org.xydra.index.impl.ScoringMap;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Import data to {@link IMyBase} from one of the known formats that are understood.
 *
 */
public class ImportManager {

	private static final Logger log = LoggerFactory.getLogger(ImportManager.class);

	private static void checkAndTuneEncoding(IStreamSource source, IoProgressReporter iop) throws IOException {
		int byteBufferSize = 1024*1024; // 1 MiB

		source.setMinBufferSize(byteBufferSize);

		// skip 1 MB or to the end of the file
		try {
			InputStream in = source.getInputStream();
			// Skipping pulls up to 1 MiB into the source buffer so the replacement-character check
			// below scans that buffered part, not just the first bytes; a shorter file is simply
			// read to its end.
			in.skip(byteBufferSize);
		} catch (IOException e) {
			throw e;
		}

		if (containsUnicodeReplacementCharactersInBufferedPart(source)) {
			iop.reportProgress("File seems not to be UTF-8 encoded. Found a 'Unicode Replacement Character' (u+FFFD)");

			// UTF-8 already produced U+FFFD, so it is excluded from the guess; otherwise the
			// guesser could hand back the same charset.
			Set<Charset> blacklist = Sets.newHashSet(Unicodes.UTF8);

			Charset encoding = StreamSources.guessEncoding(source, blacklist);
			if (encoding == null) {
				iop.reportProgress("Could not auto-detect the correct encoding of '" + source.getSourceName() + "'. Using default UTF-8.");
			} else {
				iop.reportProgress("Detected encoding '" + encoding + "'");
				source.setEncoding(encoding);

				// The guessed encoding is checked again over the same buffered part; if it also
				// yields U+FFFD, UTF-8 is restored rather than keeping a guess that is no better.
				if (containsUnicodeReplacementCharactersInBufferedPart(source)) {
					iop.reportProgress("Hmm, found still 'Unicode Replacement Character', going back to UTF-8.");
					source.setEncoding(Unicodes.UTF8);
				} else {
					iop.reportProgress("Yep, '" + encoding + "' looks correct.");
				}
			}
		}
	}

	private static boolean containsUnicodeReplacementCharactersInBufferedPart(final IStreamSource source) throws IOException {
		// Each char is sized as up to 4 bytes, so the char buffer is a quarter of the byte buffer;
		// below 4 bytes it would have length zero.
		if (source.getByteBufferSize() < 4)
			throw new IllegalStateException("setMinBufferSize() first with a buffer of minimum 4 bytes, better much more");

		// enable Exception on U+FFFD
		boolean optionBefore = source.isOption("READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER");
		// With this option the reader throws on the first U+FFFD, which turns the read loop below
		// into a yes/no probe.
		source.setOption("READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER", true);
		try (Reader reader = source.getReader()) {
			char[] cbuf = new char[source.getByteBufferSize() / 4];
			int read = 0;
			// Reads until end of stream; any replacement character ends the loop early through the
			// exception.
			while (read >= 0) {
				read = reader.read(cbuf);
			}

			// all went OK
			return false;
		} catch (NoUnicodeReplacementCharFilterReader.FoundUnicodeReplacementCharException e) {
			// we found some invalid utf
			return true;
		} finally {
			// The previous option value is restored on every exit path, so later readers of the
			// same source behave as before the probe.
			source.setOption("READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER", optionBefore);
		}
	}

	private static ImportResult doImportFromKgif1_1_0(final DirStore dirStore, IRepeatableStreamSource repeatableSource, IMyBase myBase,
			IoProgressReporter iop) {
		log.info("Importing " + repeatableSource.getSourceName() + " as KGIF 1.1.0");
		ImportResult importResult = new ImportResult();

		// validate KGIF
		boolean valid;
		try {
			// Validation reports problems without failing; an invalid file still goes on to
			// auto-repair below.
			valid = KgifNIO.validate(repeatableSource, iop, false);
		} catch (IOException e) {
			iop.reportProgress("Problems while reading " + repeatableSource.getSourceName());
			iop.reportException(e);
			return importResult;
		}

		IStreamSource validSource;
		if (!valid) {
			iop.reportProgressFailed("KGIF is not valid. Auto-repairing...");
			try {
				IStreamTransformer repair = Kgif1_1_0Manager.createRepairTransformer();

				// create target file
				File tempFile = getKgif1_1_0TempFile(dirStore, repeatableSource, "autorepair");
				FileStreamSink sink = new FileStreamSink(tempFile);

				// transform
				StreamSources.transformIfUpdated(repeatableSource, repair, sink, iop);

				iop.reportProgressSuccess("Auto-repair worked.");

				// Later steps read from the repaired temp file, not the original source; the
				// second validation result is not used to stop the import.
				validSource = new FileStreamSource(tempFile);
				try {
					valid = KgifNIO.validate(validSource, iop, true);
				} catch (IOException e) {
					iop.reportException(e);
					return importResult;
				}
			} catch (IOException e) {
				iop.reportException(e);
				return importResult;
			}
		} else {
			iop.reportProgress("Valid KGIF");
			validSource = repeatableSource;
		}

		return doImportValidKgif1_1_0(dirStore, validSource, myBase, iop);
	}

	private static ImportResult doImportValidKgif1_1_0(final DirStore dirStore, IStreamSource source, IMyBase myBase, IoProgressReporter iop) {
		ImportResult importResult = new ImportResult();
		// Sorting by change date writes to its own temp file, so the source is never rewritten in
		// place.
		File tempFile = getKgif1_1_0TempFile(dirStore, source, "sorted");
		FileStreamSink tempSink = new FileStreamSink(tempFile);
		try {
			Kgif1_1_0Manager.sortByChangeDate(source, tempSink, iop);
			IStreamSource kgifSource = new FileStreamSource(tempFile);
			// Reads the sorted temp file; the entries are in change-date order before they reach
			// myBase.
			return Kgif1_1_0Manager.readValidSortedKgif1_1_0fromSourceIntoMyBase(kgifSource, myBase, iop);
		} catch (IOException e) {
			iop.reportException(e);
			return importResult;
		}
	}

	public static File createImportTempFile(IStreamSource source, DirStore dirStore) {
		// we just borrow this
		return getKgif1_1_0TempFile(dirStore, source, "import");
	}

	/**
	 * Creates a temp file in the dirStore, named after the source with the
	 * given classifier appended.
	 */
	private static File getKgif1_1_0TempFile(DirStore dirStore, IStreamSource source, String classifier) {
		// Example: source "notes-2.kgif.xml" with classifier "sorted" gives
		// "notes-sorted.temp.xml"; everything from the last '-' on is dropped.
		String name = source.getSourceName();
		String ext = FilenameUtils.getExtension(name);
		// Without an extension the name ends in ".temp".
		if (ext == null) {
			ext = ".temp";
		} else {
			ext = ".temp." + ext;
		}
		int i = name.lastIndexOf('-');
		// A '-' at index 0 is kept, so the name is never cut to empty.
		if (i > 0) {
			name = name.substring(0, i);
		}
		return dirStore.createTempFile(name + "-" + classifier + ext);
	}

	public static void init() {
		KnownKgifImporter.importer.add(new DataFilesImporter());
		KnownKgifImporter.importer.add(new ItemsXmlImporter());
		KnownKgifImporter.importer.add(new XStreamImporter());
	}

	private static final Set<String> DWZ_FILE_EXT = new HashSet<>();

	static {
		// extensions of files DWZ writes itself, which are not to be imported
		DWZ_FILE_EXT.addAll(Arrays.asList(DwzFileFormats.AUTOSAVED_CHANGES.getExtensions()));
		DWZ_FILE_EXT.addAll(Arrays.asList(DwzFileFormats.CACHE.getExtensions()));
		DWZ_FILE_EXT.addAll(Arrays.asList(DwzFileFormats.PROJECT_PROPERTIES.getExtensions()));
		DWZ_FILE_EXT.addAll(Arrays.asList(DwzFileFormats.DIR_LOCK.getExtensions()));
	}

	/**
	 * filter for {@link File}s that could be imported
	 */
	private static final FileFilter FILTER_COULD_BE_IMPORTABLE = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			// Excludes generated files and the extensions DWZ writes itself, such as autosave,
			// cache, properties and lock files.
			return FileTools.IGNORE_GENERATED_FILES.accept(pathname) && !DWZ_FILE_EXT.contains(FilenameUtils.getExtension(pathname));
		}
	};

	/**
	 * Scores given to an importer for the different kinds of match
	 */
	private static final double Q_EXTENSION_MATCHES = 0.2;
	private static final double Q_NAME_MATCHES = 0.3;
	private static final double Q_CONTENTTYPE_MATCHES = 0.4;
	/**
	 * A version found in the file's own metadata (1.0) outranks any name, extension or
	 * content-type match (0.2 to 0.4).
	 */
	private static final double Q_KGIF_METADATA_VERSION_MATCHES = 1.0;

	/**
	 * @param scoringMap to be filled with scored importers
	 * @param sourceName
	 * @param contentType
	 * @param iop
	 */
	private static void scoreImportersByNameAndContentType(ScoringMap<IKgifStreamImporter> scoringMap, String sourceName, String contentType,
			IoProgressReporter iop) {

		// fill DwzFileFormats
		DwzFileFormats.init();

		// With neither a name nor a content type, nothing is scored here; only content detection
		// can still add an importer.
		if (sourceName == null && contentType == null) {
			// this means there will be no importer be found; the scoringMap will
			// be empty; so the return value of getImporter() will be null
			return;
		}

		// match using name, extension or content type
		for (IKgifStreamImporter importer : KnownKgifImporter.getKnownImporter()) {

			FileFormat importerFileFormat = importer.getFileFormat();

			// match using name
			if (sourceName != null) {
				// based on name
				if (FileFormats.matchesDefaultFileName(importerFileFormat, sourceName)) {
					scoringMap.index(importer, Q_NAME_MATCHES);
					// A default-name match wins over an extension match, and content type is not
					// checked after a name or extension hit.
					continue;
				} else if (FileFormats.matchesExtension(importerFileFormat, sourceName)) {
					// or based on extension
					scoringMap.index(importer, Q_EXTENSION_MATCHES);
					continue;
				}
			}

			// match using content type
			if (contentType != null && importerFileFormat.getContentType() != null) {
				if (importerFileFormat.getContentType().equals(contentType)) {
					scoringMap.index(importer, Q_CONTENTTYPE_MATCHES);
				}
			}
		}

		// special case items.xml
		if (sourceName != null && sourceName.equals("items.xml")) {
			// items.xml is scored as a name match explicitly, on top of whatever the generic loop
			// gave it.
			IKgifStreamImporter itemsXmlImporter = KnownKgifImporter.getKgifImporter(DwzFileFormats.ITEMS_XML);
			assert itemsXmlImporter != null;
			scoringMap.index(itemsXmlImporter, Q_NAME_MATCHES);
		}
	}

	/**
	 * @param scoringMap
	 * @param repeatableSource
	 */
	private static void scoreImportersByContent(ScoringMap<IKgifStreamImporter> scoringMap, IRepeatableStreamSource repeatableSource,
			IoProgressReporter iop) {
		// FIXME constant, but should be a part of the importer or something for
		// the importer to know how to import!
		int byteBufferSize = 1024 * 16;
		repeatableSource.setMinBufferSize(byteBufferSize);

		// find KGIF version - we always support latest first
		KgifMeta kgifMeta = KgifManager.detectMetaFromDoctype(repeatableSource);
		if (kgifMeta != null) {
			iop.reportProgress("Found KGIF version in DOCTYPE: " + kgifMeta);
		} else {
			kgifMeta = KgifManager.detectMetaFromKgifMetadata(repeatableSource);
			if (kgifMeta != null) {
				iop.reportProgress("Found KGIF version in <header>: " + kgifMeta);
			} else {
				iop.reportProgress("Found no <header> in " + repeatableSource.getSourceName());
			}
		}

		if (kgifMeta == null) {
			return;
		}

		AbstractKgifImporter kgifImporter;
		// Only versions 1.1.0, 1.0.1 and 1.0.0 get an importer; any other version adds no score.
		if (kgifMeta.getSchemaVersionNumber().equals("1.1.0")) {
			kgifImporter = new Kgif1_1_0_Importer();
		} else if (kgifMeta.getSchemaVersionNumber().equals("1.0.1")) {
			kgifImporter = new Kgif1_0_1Importer();
		} else if (kgifMeta.getSchemaVersionNumber().equals("1.0.0")) {
			kgifImporter = new Kgif1_0_0Importer();
		} else {
			iop.reportProgress(
					"Source " + repeatableSource.getSourceName() + " is KGIF " + kgifMeta.getSchemaVersionNumber() + " - which we cannot import");
			return;
		}

		// The importer needs the detected metadata to read this file's version-specific layout.
		kgifImporter.setKgifMeta(kgifMeta);

		scoringMap.index(kgifImporter, Q_KGIF_METADATA_VERSION_MATCHES);
	}

	/**
	 * @return a {@link ScoringMap} with a list of importers, the importer that
	 *         is the most likely to work comes first
	 */
	private static ScoringMap<IKgifStreamImporter> getImporters(IRepeatableStreamSource repeatableSource, IoProgressReporter iop) {

		ScoringMap<IKgifStreamImporter> scoringMap = new ScoringMap<>();

		scoreImportersByNameAndContentType(scoringMap, repeatableSource.getSourceName(), repeatableSource.getContentType(), iop);

		scoreImportersByContent(scoringMap, repeatableSource, iop);

		return scoringMap;
	}

	/**
	 * @return the {@link IKgifStreamImporter} that most likely can import the
	 *         source as KGIF. may be null.
	 */
	public static IKgifStreamImporter getImporter(IRepeatableStreamSource repeatableSource, IoProgressReporter iop) {

		ScoringMap<IKgifStreamImporter> scoringMap = getImporters(repeatableSource, iop);

		// An empty map means no importer matched at all; callers receive null.
		if (scoringMap.isEmpty()) {
			return null;
		}

		// first, highest value
		List<IKgifStreamImporter> topList = scoringMap.getTop_SortedBy(true);

		// On a tie the first of the top-scored importers is used, and the tie is only reported.
		if (topList.size() > 1) {
			// TODO try them all (an exception will happen if the conversion to
			// KGIF 1.1 fails and then we should see if there is another
			// candidate)
			iop.reportProgressFailed("Found too many possible importers (we could try them all in a future version)");
		}
		// take the first one that most likely will work
		return topList.get(0);
	}

	/**
	 * @param dirStore
	 * @param iop
	 * @return pairs files local to dirStore that are found to be importable and
	 *         an importer for each file
	 */
	public static List<IPair<File, IKgifStreamImporter>> listFilesThatAreImportable(DirStore dirStore, IoProgressReporter iop) {

		List<IPair<File, IKgifStreamImporter>> list = new ArrayList<>();

		File[] files = dirStore.getPublicLocalDir().listFiles(FILTER_COULD_BE_IMPORTABLE);

		// listFiles returns null when the directory cannot be read.
		for (File f : files) {

			FileStreamSource fileSource = new FileStreamSource(f);

			IKgifStreamImporter importer = getImporter(fileSource, iop);

			// Files without any scoring importer are left out of the list silently.
			if (importer != null) {
				iop.reportProgress("Found an importable file: " + f.getAbsolutePath() + " as " + importer.getLabel());
				list.add(Pair.create(f, importer));
			}

		}

		return list;
	}

	/**
	 * Import all the items of the stream of data into the given base.
	 *
	 * @param dirStore where temp files will be created to be written into
	 * @param repeatableSource data source
	 * @param importer the importer to use
	 * @param myBase to import into
	 * @param iop to report Exceptions to
	 * @return notable things that occurred during conversion
	 */
	public static ImportResult doImportFromSourceToMyBaseWithImporter(final DirStore dirStore, IRepeatableStreamSource repeatableSource,
			IKgifStreamImporter importer, IMyBase myBase, IoProgressReporter iop) throws IOException {
		assert importer != null;

		// The source is closed first so the buffer size set next takes effect on a fresh read; 1
		// MiB matches the window checkAndTuneEncoding probes.
		repeatableSource.close();
		repeatableSource.setMinBufferSize(1024 * 1024);
		ImportResult importResult = new ImportResult();

		try {
			checkAndTuneEncoding(repeatableSource, iop);
		} catch (IOException e) {
			iop.reportException(e);
			return importResult;
		}

		iop.reportProgress("Importing " + repeatableSource.getSourceName() + " as KGIF ... ");
		try {
			// !! tell the importer where to put its private cache files:
			ITempFileProvider tempFileProvider = new ITempFileProvider() {
				@Override
				public File createTempFile(String localName) {
					return getKgif1_1_0TempFile(dirStore, repeatableSource, localName);
				}
			};
			if (importer instanceof AbstractImporterToEntityHandler) {
				((AbstractImporterToEntityHandler) importer).setTempFileProvider(tempFileProvider);
			}
			if (importer instanceof AbstractTransformingKgifImporter) {
				((AbstractTransformingKgifImporter) importer).setTempFileProvider(tempFileProvider);
			}

			// get converted source
			IRepeatableStreamSource kgif1_1_0source = importer.convertToKgif1_1_0(repeatableSource, iop);
			assert kgif1_1_0source != null;

			// import to myBase
			return doImportFromKgif1_1_0(dirStore, kgif1_1_0source, myBase, iop);

		} catch (Throwable t) {
			iop.reportException(t);
			return importResult;
		}
	}

}

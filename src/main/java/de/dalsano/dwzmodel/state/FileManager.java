package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.impl.OutputStreamSink;

import de.dalsano.dwzmodel.api.FileUpload;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.xydra.annotations.Template;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IMultipartFormDataHandler;
import org.xydra.restless.IRestlessContext;

/**
 * File operations on knowledge files: open, close, create, copy, import and
 * export.
 */
public class FileManager {

	public static class CopyResult {
		public String targetName;
		public long targetRev;

		public CopyResult(String targetName, long targetRev) {
			this.targetName = targetName;
			this.targetRev = targetRev;
		}
	}

	private static final Logger log = LoggerFactory.getLogger(FileManager.class);

	@Template(value="downloadName")
	public static String getDownloadName(FileFormat fileFormat, String filename) {
		// try to add file ext from default extension
		String dateTime = HumanReadableText.fullDate(System.currentTimeMillis());
		String ext = fileFormat.getDefaultExtension();
		// Example: "notes" in a format with extension "ttl" gives "notes--<date>.ttl"; with no
		// default extension nothing is appended.
		return filename + "--" + dateTime + (ext == null ? "" : "." + ext);
	}

	private final StateManager stateManager;

	public FileManager(StateManager stateManager) {
		this.stateManager = stateManager;
	}
	
	public void doClose() throws IOException {
		IMyBase myBase = ModuleManager.get().getMyBase();
		assert myBase != null;
		IoProgressReporter iop = new IoProgressReporter();
		this.stateManager.doClose(myBase, iop);
	}

	/**
	 * Copy the KF to a pub KF and continue working on this new pub KF.
	 * 
	 * @return the copy result or null if the format is unknown
	 * @throws IOException in case of error
	 */
	public CopyResult doCopyTo(long sourceRev, String tagetFilename, String format,
	        IMultipartFormDataHandler.IProgressReporter progress) throws IOException {
		assert tagetFilename != null;
		assert format != null;
		assert format.length() > 0;
		assert progress != null;
		// init static stateHolder
		DwzFileFormats.init();
		IoProgressReporter iop = new IoProgressReporter(progress);
		FileFormat ff = FileFormats.getFormatByName(format);
		// Unknown format names give null rather than an exception, so the caller must check.
		if (ff == null) {
			log.warn("Could not find fileFormat '" + format + "'");
			return null;
		}
		return this.stateManager.doCopyTo(sourceRev, tagetFilename, ff, iop);
	}
	public boolean doCreateNew() throws IOException {		
		IoProgressReporter iop = new IoProgressReporter();
		this.stateManager.doCreateNew(iop);
		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}

	/**
	 * Export a file to download.
	 * 
	 * @param ctx
	 *            the request context whose response is written
	 * @param filename
	 *            to use for the download (must be safe!)
	 * @param format
	 *            e.g. ttl or xmla
	 * @return true if successful
	 * @throws IOException in case of error
	 */
	public boolean doExportTo(IRestlessContext ctx, String filename, String format) throws IOException {
		assert filename != null;
		assert format != null;
		assert format.length() > 0;
		// init static stateHolder
		DwzFileFormats.init();

		FileFormat ff = FileFormats.getFormatByName(format);
		if (ff == null) {
			log.warn("Could not find fileFormat '" + format + "'");
			return false;
		}
		// else: found

		// write out the file
		HttpServletResponse res = ctx.getResponse();
		res.setHeader("Expires", "-1");
		res.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		// This call replaces the previous Cache-Control value, so only "private" is sent.
		res.setHeader("Cache-Control", "private");
		res.setHeader("Content-Type", ff.getContentType() == null ? "application/octet-stream" : ff.getContentType());
		String downloadName = filename;
		// The filename is put into the header unescaped, so callers must pass a name without
		// quotes or line breaks.
		res.setHeader("Content-Disposition", "attachment; filename=\"" + downloadName + "\";");
		res.setHeader("Content-Transfer-Encoding", "binary");

		OutputStream outputStream = res.getOutputStream();
		IoProgressReporter iop = new IoProgressReporter();
		IStreamSink sink = new OutputStreamSink("servlet-out", outputStream);
		this.stateManager.doExportTo(sink, ff, iop);
		// The sink wraps the servlet output stream; closing it ends the response body.
		sink.close();
		// Success is only reported if the export step recorded no error through iop.
		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}

	/**
	 * Import a KF from sample data.
	 * 
	 * @param filename
	 *            to use for the upload
	 * @return true if successful
	 * @throws IOException in case of error
	 */
	public boolean doImportBuiltin(IRestlessContext ctx, String filename,
	        IMultipartFormDataHandler.IProgressReporter progress) throws IOException {
		assert filename != null;
		// init static stateHolder
		DwzFileFormats.init();

		IoProgressReporter iop = new IoProgressReporter(progress);
		this.stateManager.doImportBuiltin(filename, iop);
		// Unlike the other imports, a failed builtin import is logged and not marked done.
		if (iop.isSuccess()) {
			iop.reportProgressDone(true);
			return true;
		} else {
			log.warn("Could not import '" + filename + "'");
			return false;
		}
	}
	/**
	 * Helper: Import a file from the client
	 * @return true if successful
	 */
	public boolean doImportUpload(FileUpload upload, IMultipartFormDataHandler.IProgressReporter progress)
	        throws IOException {
		assert upload != null;
		// init static stateHolder
		DwzFileFormats.init();

		IoProgressReporter iop = new IoProgressReporter(progress);
		this.stateManager.doImportUpload(upload, iop);
		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}
	/**
	 * Open an existing KF.
	 * 
	 * @return true if successful
	 */
	public boolean doOpen(String filename, IMultipartFormDataHandler.IProgressReporter pr) throws IOException {
		assert filename != null;
		// init static stateHolder
		DwzFileFormats.init();
		IoProgressReporter iop = new IoProgressReporter(pr);
		this.stateManager.doOpen(filename, iop);
		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}

	public String getActiveLocalname() {
		return this.stateManager.getActiveFileName();
	}

	public File getPublicDir() {
		return this.stateManager.getPublicDir();
	}

	@Template(value="hasActiveFile")
	public boolean hasActiveFile() {
		// A null active file name means no knowledge file is open.
		return this.stateManager.getActiveFileName() != null;
	}

	/**
	 * @return metadata about local files
	 */
	public List<FileMeta> listFiles() throws IOException {
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
		return this.stateManager.getLocalFileMetas(iop);
	}

	/**
	 * Get a history of file versions meaning related clusters of events and
	 * snapshots.
	 * 
	 * @param maxGapBetweenVersions
	 *            in ms
	 * @param maxEventsPerVersion
	 *            max. number of revisions to include in one version
	 * @return list of {@link FileVersion}
	 */
	@Template(value="listVersions")
	public List<FileVersion> listVersions(long maxGapBetweenVersions, int maxEventsPerVersion) throws IOException {
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
		return this.stateManager.getLocalFileVersions(maxGapBetweenVersions, maxEventsPerVersion, iop);
	}

}

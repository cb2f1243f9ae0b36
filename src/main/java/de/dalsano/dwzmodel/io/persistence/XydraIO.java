/*
 * Reads and writes Xydra sync log states and models as XML or JSON, with one overload for files
 * and one for streams. Each file writer creates the parent directories, opens a FileOutputStream,
 * hands it to the stream overload and closes it afterwards. Each stream writer wraps the stream in
 * a MiniStreamWriter, enables whitespace formatting, serializes through SerializedModel, then
 * flushes and closes the writer. The readers decode UTF-8 into a MiniStreamReader, parse it into a
 * XydraElement tree and turn that into a model or fill a given sync log state. The model readers
 * route file bytes through ReportingImportStream so progress is reported while parsing.
 */
package de.dalsano.dwzmodel.io.persistence;

import de.dalsano.dwzmodel.io.util.ReportingImportStream;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.texthtml.text.HumanReadableText;
import de.dalsano.texthtml.text.Unicodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.xydra.base.XId;
import org.xydra.base.minio.MiniReader;
import org.xydra.base.minio.MiniStreamReader;
import org.xydra.base.minio.MiniStreamWriter;
import org.xydra.base.minio.MiniWriter;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.sync.ISyncLog;
import org.xydra.core.model.impl.memory.sync.MemorySyncLog;
import org.xydra.core.model.impl.memory.sync.XSyncLogState;
import org.xydra.core.serialize.SerializedModel;
import org.xydra.core.serialize.XydraElement;
import org.xydra.core.serialize.json.JsonOut;
import org.xydra.core.serialize.json.JsonParser;
import org.xydra.core.serialize.xml.XmlOut;
import org.xydra.core.serialize.xml.XmlParser;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class XydraIO {

	private static final Logger log = LoggerFactory.getLogger(XydraIO.class);

	/**
	 * @param file where to read from
	 * @param target reads into this sync log state
	 * @return true if something was read from disk
	 * @throws IOException
	 */
	public static boolean readSyncLogStateFromXmlXydra(File file, XSyncLogState target) throws IOException {
		// A missing file is not an error: the method returns false and leaves target unchanged.
		if (!file.exists())
			return false;
		log.info("Parsing file with " + HumanReadableText.fileSize(file.length()));
		FileInputStream fis = new FileInputStream(file);
		// Bytes are decoded as UTF-8 whatever the platform default charset is.
		InputStreamReader streamReader = new InputStreamReader(fis, Unicodes.UTF8);
		MiniReader miniReader = new MiniStreamReader(streamReader);
		try {
			readSyncLogStateFromXmlXydraViaMiniReader(miniReader, target);
		} catch (Throwable e) {
			log.warn("Could not read " + file.getAbsolutePath(), e);
			// The parse failure is logged with the absolute path and then rethrown unchanged.
			// Precise rethrow lets a Throwable be rethrown here, because the try body declares no
			// checked exceptions.
			throw e;
		}
		// The readers are closed from the innermost wrapper outward, ending with the file stream.
		miniReader.close();
		streamReader.close();
		fis.close();
		return true;
	}

	/**
	 * Builds a generic element tree from the XML, then SerializedModel writes its content into the
	 * caller's target. Nothing is returned; the state is filled in place.
	 */
	public static void readSyncLogStateFromXmlXydraViaMiniReader(MiniReader miniReader, XSyncLogState target) {
		// read into xydra syncLogState
		XmlParser parser = new XmlParser();
		XydraElement xe = parser.parse(miniReader);
		SerializedModel.loadSyncLogState(xe, target);
	}

	/**
	 * @param syncLogState
	 * @param f
	 * @throws IOException
	 */
	public static void writeSyncLogStateToJsonXydra(XSyncLogState syncLogState, File f) throws IOException {
		// set up blob
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);

		// The stream overload closes its MiniStreamWriter before this line; the file stream is
		// still closed here so the file handle is released.
		writeSyncLogStateToJsonXydra(syncLogState, fos);
		fos.close();
	}

	/**
	 * @param syncLogState
	 * @param out
	 */
	public static void writeSyncLogStateToJsonXydra(XSyncLogState syncLogState, OutputStream out) {

		// set up writer
		MiniWriter miniWriter = new MiniStreamWriter(out);
		JsonOut jsonOut = new JsonOut(miniWriter);
		jsonOut.enableWhitespace(true, true);
		SerializedModel.serialize(syncLogState, jsonOut);
		miniWriter.flush();
		miniWriter.close();
	}

	/**
	 * @param syncLogState
	 * @param f
	 * @throws IOException
	 */
	public static void writeSyncLogStateToXmlXydra(XSyncLogState syncLogState, File f) throws IOException {
		// set up blob
		f.getParentFile().mkdirs();

		FileOutputStream fos = new FileOutputStream(f);
		writeSyncLogStateToXmlXydra(syncLogState, fos);
		fos.close();
	}

	/**
	 * @param syncLogState
	 * @param out
	 */
	public static void writeSyncLogStateToXmlXydra(XSyncLogState syncLogState, OutputStream out) {

		// set up writer
		MiniWriter miniWriter = new MiniStreamWriter(out);
		XmlOut xmlOut = new XmlOut(miniWriter);
		xmlOut.enableWhitespace(true, true);
		// The XML path wraps the state in a MemorySyncLog, because it uses a serialize overload
		// that takes a sync log plus a model address. The JSON writer above serializes the state
		// directly.
		ISyncLog syncLog = new MemorySyncLog(syncLogState);
		// the model address is taken from the state
		SerializedModel.serialize(syncLog, xmlOut, syncLogState.getBaseAddress());
		miniWriter.flush();
		miniWriter.close();
	}

	public static void writeXModelToJsonXydra(XModel xmodel, File f) throws IOException {
		// set up blob
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		writeXModelToJsonXydra(xmodel, fos);
		fos.close();
	}

	public static void writeXModelToJsonXydra(XModel model, OutputStream out) {
		MiniWriter miniWriter = new MiniStreamWriter(out);
		writeXModelToJsonXydraViaMiniWriter(model, miniWriter);
		// The helper only flushes, so the writer it was given is closed here.
		miniWriter.close();
	}

	/**
	 * Flushes but does not close, so the caller keeps ownership of the writer and may write more
	 * to it.
	 */
	public static void writeXModelToJsonXydraViaMiniWriter(XModel xmodel, MiniWriter miniWriter) {
		JsonOut jsonOut = new JsonOut(miniWriter);
		jsonOut.enableWhitespace(true, true);
		SerializedModel.serialize(xmodel, jsonOut);
		miniWriter.flush();
	}

	public static void writeXModelToXmlXydra(XModel xmodel, File f) throws IOException {
		// set up blob
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		writeXModelToXmlXydra(xmodel, fos);
		fos.close();
	}

	public static void writeXModelToXmlXydra(XModel model, OutputStream out) {
		MiniWriter miniWriter = new MiniStreamWriter(out);
		writeXModelToXmlXydraViaMiniWriter(model, miniWriter);
		miniWriter.close();
	}

	public static void writeXModelToXmlXydraViaMiniWriter(XModel xmodel, MiniWriter miniWriter) {
		XmlOut xmlOut = new XmlOut(miniWriter);
		xmlOut.enableWhitespace(true, true);
		SerializedModel.serialize(xmodel, xmlOut);
		miniWriter.flush();
	}

	/**
	 * @param file to read from
	 * @return the model or null if the file does not exist
	 * @throws IOException on some errors
	 */
	public static XModel readXModelFromJsonXydra(File file, IoProgressReporter iop) throws IOException {
		// Returns null for a missing file instead of throwing, unlike a read that fails while
		// parsing.
		if (!file.exists())
			return null;
		log.info("Parsing file with " + HumanReadableText.fileSize(file.length()));
		FileInputStream fis = new FileInputStream(file);
		// Wraps the file stream so the given reporter receives a message each time another full
		// megabyte has been read.
		ReportingImportStream ris = new ReportingImportStream(iop, fis);
		InputStreamReader streamReader = new InputStreamReader(ris, Unicodes.UTF8);
		MiniReader miniReader = new MiniStreamReader(streamReader);

		// read into xydra model
		JsonParser parser = new JsonParser();
		XydraElement xe = parser.parse(miniReader);
		// Models read from disk are built for the fixed local actor id with the literal hash
		// "localhost", the same pair DesktopIO uses.
		XId actorId = ConfParamsItemSet._ACTOR_LOCALHOST;
		String passwordHash = "localhost";
		XModel xmodel = SerializedModel.toModel(actorId, passwordHash, xe);

		miniReader.close();
		streamReader.close();
		ris.close();
		fis.close();
		return xmodel;
	}

	/**
	 * @param reader to read from
	 * @return the model
	 * @throws IOException on some errors
	 */
	public static XModel readXModelFromXmlXydra(Reader reader, IoProgressReporter iop) throws IOException {
		// The iop argument is not used here; progress is reported only when the file overload
		// wraps its stream in ReportingImportStream.
		MiniReader miniReader = new MiniStreamReader(reader);

		// read into xydra model
		XmlParser parser = new XmlParser();
		XydraElement xe = parser.parse(miniReader);
		XId actorId = ConfParamsItemSet._ACTOR_LOCALHOST;
		String passwordHash = "localhost";
		XModel xmodel = SerializedModel.toModel(actorId, passwordHash, xe);
		miniReader.close();
		return xmodel;
	}

	/**
	 * @param file to read from
	 * @return the model or null if the file does not exist
	 * @throws IOException on some errors
	 */
	public static XModel readXModelFromXmlXydra(File file, IoProgressReporter iop) throws IOException {
		if (!file.exists())
			return null;
		log.info("Parsing file with " + HumanReadableText.fileSize(file.length()));
		FileInputStream fis = new FileInputStream(file);

		ReportingImportStream ris = new ReportingImportStream(iop, fis);
		InputStreamReader streamReader = new InputStreamReader(ris, Unicodes.UTF8);
		// Parsing is delegated to the Reader overload; this method still closes its own reader and
		// streams afterwards.
		XModel xmodel = readXModelFromXmlXydra(streamReader, iop);
		streamReader.close();
		ris.close();
		fis.close();
		return xmodel;
	}

}

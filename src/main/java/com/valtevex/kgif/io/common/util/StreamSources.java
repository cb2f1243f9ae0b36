package com.valtevex.kgif.io.common.util;

import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.impl.FileStreamSink;
import com.valtevex.kgif.io.common.impl.FileStreamSource;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class StreamSources {

	public static final int MB_1 = 1024 * 1024;

	public static final int KB_16 = 1024 * 16;

	public static final int KB_1 = 1024 * 1;

	private static final Logger log = LoggerFactory.getLogger(StreamSources.class);

	/**
	 * Bytes are copied unchanged, so the sink receives the source encoding as-is.
	 */
	public static void copyBytes(IStreamSource source, IStreamSink sink) throws IOException {
		try (InputStream is = source.getInputStream()) {
			try (OutputStream os = sink.openOutputStream()) {
				int bytes = IOUtils.copy(is, os);
				if (log.isTraceEnabled()) {
					log.trace("Wrote " + bytes + " bytes to disk in " + sink.getSinkName());
				}
				os.flush();
			}
		}
	}

	/**
	 * Characters are decoded with the source encoding and re-encoded by the sink's writer, so this
	 * converts encoding, unlike copyBytes.
	 */
	public static void copyCharacters(IStreamSource source, IStreamSink sink) throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("Copying from " + source.getEncoding() + " to UTF-8 (default)");
		}
		try (Reader reader = source.getReader()) {
			try (Writer writer = sink.openWriter()) {
				IOUtils.copy(reader, writer);
				writer.flush();
			}
		}
	}

	/**
	 * @param source
	 * @param charsetBlacklist we don't want to return these
	 * @return guessed encoding and never one from the blacklist or null if nothing is available
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Charset guessEncoding(IStreamSource source, Set<Charset> charsetBlacklist)
			throws IllegalStateException, IOException {
		// The input stream opened here is never closed by this method.
		InputStream is = source.getInputStream();
		CharsetDetector det = new CharsetDetector();
		det.setText(is);

		// guess encoding
		CharsetMatch[] detectAll = det.detectAll();
		if (detectAll == null || detectAll.length == 0) {
			return null;
		}

		log.trace("Detected " + Arrays.toString(detectAll));

		// Matches are tried in the detector's order, best first, and the first one not on the
		// blacklist is returned; all blacklisted gives null.
		for (int i = 0; i < detectAll.length; i++) {
			CharsetMatch charsetMatch = detectAll[i];
			String name = charsetMatch.getName();
			assert name != null;
			Charset charset = Charset.forName(name);
			if (charsetBlacklist.contains(charset)) {
				continue;
			} else {
				return charset;
			}
		}

		return null;
	}

	/**
	 * @param streamSource
	 * @param tempFile     where to store the stream so that it can be repeated
	 * @return a repeatable {@link IRepeatableStreamSource} which behaves the same way as streamSource, except it can
	 *         reset() and be read repeatedly - for the same price as the time it takes to copy all bytes to and from
	 *         disk.
	 */
	public static IRepeatableStreamSource makeRepeatableViaTempFile(IStreamSource streamSource, File tempFile)
			throws IOException {
		// The sink must be closed before the temp file is reopened as a source, so the try block
		// ends before construction.
		try (FileStreamSink fileSink = new FileStreamSink(tempFile)) {
			copyBytes(streamSource, fileSink);
		}
		FileStreamSource repeatableSource = new FileStreamSource(tempFile);
		return repeatableSource;
	}

	public static void transformIfUpdated(IStreamSource source, IStreamTransformer transformer, IStreamSink sink,
										  IoProgressReporter iop) throws IOException {
		/* check if target is older than source  (-1=not-available) */
		long srcDate = source.getLastModificationDateUTC();
		long targetDate = sink.getLastModificationDateUTC();
		// The transform is skipped only when both dates are known and the target is at least as
		// new; if either date is unknown (-1) it always runs.
		if (srcDate != -1 && targetDate != -1 && srcDate <= targetDate) {
			iop.reportProgress("Skipping transform " + source.getSourceName() + " -> " + sink.getSinkName());
			return;
		}
		try {
			transformer.transform(source, sink, iop);
		} catch (IOException ioex) {
			// The rethrown exception adds source and sink names while keeping the original as its
			// cause.
			throw new IOException(
					"While streaming from " + source.getSourceName() + " to " + sink.getSinkName(), ioex);
		}
	}
}

package de.dalsano.dwzmodel.io.util;

import com.valtevex.kgif.io.KgifMeta;
import com.valtevex.kgif.io.KgifVersionTool;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.v1_1_0.read.KgifMetadataReader;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifManager {

	private static final Logger log = LoggerFactory.getLogger(KgifManager.class);

	/**
	 * @param source
	 * @return the KgifVersion found in a KGIF doctype statement, or null if not
	 *         detected
	 */
	public static KgifMeta detectMetaFromDoctype(IStreamSource source) {
		// 1 KB of buffer is enough to read the XML declaration and doctype at the top of the file.
		source.setMinBufferSize(1024);
		// we need just a bit, the top of the file:
		// <?xml version="1.0" encoding="UTF-8" ?>
		// <!DOCTYPE kgif PUBLIC "kgif/kgif.dtd" "kgif:1.0">
		try (InputStream inputStream = source.getInputStream();) {
			// Both the stream and reader are opened and closed so the source can rewind for later
			// readers.
			try (Reader reader = source.getReader();) {
				return KgifVersionTool.detectFromDoctype(reader);
			}
		} catch (IOException e) {
			log.warn("IO issues with source", e);
			return null;
		}
	}

	public static KgifMeta detectMetaFromKgifMetadata(IStreamSource source) {
		// Metadata needs a larger look-ahead than the doctype, hence 16 KB.
		source.setMinBufferSize(16 * 1024);
		try (InputStream inputStream = source.getInputStream();) {
			try (Reader reader = source.getReader();) {
				return KgifMetadataReader.readKgifMeta(reader);
			}
		} catch (KgifReadWriteException e) {
			// Parse and IO failures are logged and reported as null, never thrown.
			log.warn("Parse problem at (line:col) " + e.getParseLocation(), e);
			return null;
		} catch (IOException e) {
			log.warn("IO issues with source", e);
			return null;
		}
	}

}

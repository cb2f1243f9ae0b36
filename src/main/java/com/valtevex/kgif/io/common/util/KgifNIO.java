package com.valtevex.kgif.io.common.util;

import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.KnownKgifImporter;
import com.valtevex.kgif.io.common.impl.Xml10FilterReader;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.KgifValidationJob;
import com.valtevex.kgif.v1_1_0.gen.Attribute;
import com.valtevex.kgif.v1_1_0.gen.Attributes;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.read.KgifReader;
import com.valtevex.kgif.v1_1_0.read.ValidatingEntityHandler;
import com.valtevex.kgif.v1_1_0.write.KgifWrites;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

public class KgifNIO {

	/**
	 * @param isSource        to validate; its reader options are restored afterwards
	 * @param progress        to report to users
	 * @param throwExceptions whether validation problems are thrown as exceptions
	 * @return true if valid; false if no valid or (in case of Exceptions is not to throw) because parsing produced an
	 *         exception
	 * @throws IOException
	 */
	public static boolean validate(IStreamSource isSource, IoProgressReporter progress, boolean throwExceptions)
			throws IOException {
		// The current flag values are saved first so the finally block can restore them whatever
		// the outcome.
		boolean disallowUniChar = isSource.isOption("READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER");
		boolean ignoreNonXml1_0 = isSource.isOption("READER__IGNORE_NON_XML1_0_CHARACTERS");
		//
		isSource.setOption("READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER",
				false);
		// Validation tolerates non-XML-1.0 characters and replacement characters, so encoding
		// noise is not reported as a KGIF error.
		isSource.setOption(
				"READER__IGNORE_NON_XML1_0_CHARACTERS", true);

		KgifValidationJob hints = new KgifValidationJob();
		hints.setRequireNodeLabels(false);
		hints.setRequireUseOnlyIdsWithEntities(true);
		ValidatingEntityHandler vaEh = new ValidatingEntityHandler(hints);
		vaEh.setThrowExceptions(throwExceptions);
		// The outer try exists only so the finally block restores both reader options even on
		// return or exception.
		try {
			try (Reader reader = isSource.getReader()) {
				try (KgifReader kr = new KgifReader(reader, vaEh)) {

					try {
						kr.read();
					} catch (KgifReadWriteException pException) {
						// a parse problem is reported and makes the source invalid
						progress.reportProgress(
								"Parse problem at (line:col) " + pException.getParseLocation() + " in '" + isSource.getSourceName()
										+ "': "
										+ pException);
						progress.reportException(pException);
						// Parse failures always return false here, even when throwExceptions is
						// set; only the handler's own problems may be thrown.
						return false;
					}

					// When the handler reports invalid content without throwing, control falls
					// through to the final return false.
					if (vaEh.isValid()) {
						progress.reportProgress("Source " + isSource.getSourceName() + " is valid KGIF " + "2015-04-16");
						return true;
					}

				}
			}
		} finally {
			isSource.setOption(
					"READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER", disallowUniChar);
			isSource.setOption(
					"READER__IGNORE_NON_XML1_0_CHARACTERS", ignoreNonXml1_0);
		}
		// Reached only when parsing succeeded but the validating handler found problems.
		return false;
	}

	/**
	 * Each entry becomes a metadata attribute "namespace-" plus its prefix, e.g. "rdf" becomes
	 * "namespace-rdf"; getNamespacesToMap reverses this.
	 */
	public static void appendNamespaceMapToMetadata(Map<String, String> nsMap, Metadata md) {
		for (Map.Entry<String, String> e : nsMap.entrySet()) {
			KgifWrites.appendToMetadata(md, "namespace-" + e.getKey(), e.getValue());
		}
	}

	/**
	 * @param header
	 * @param nsMap  will be filled with namespaces from header
	 */
	public static void getNamespacesToMap(Header header, Map<String, String> nsMap) {
		// Missing metadata, attributes or attribute list all mean no namespaces; the map is then
		// left unchanged.
		assert header != null;
		Metadata metadata = header.getMetadata();
		if (metadata == null) {
			return;
		}
		Attributes attributes = metadata.getAttributes();
		if (attributes == null) {
			return;
		}
		List<Attribute> list = attributes.getAttribute();
		if (list == null) {
			return;
		}
		for (Attribute att : list) {
			// Only attributes with the "namespace-" prefix count; a later attribute with the same
			// prefix overwrites an earlier map entry.
			if (att.getName().startsWith("namespace-")) {
				String nsPrefix = att.getName().substring("namespace-".length());
				String nsExpansion = att.getContent();
				nsMap.put(nsPrefix, nsExpansion);
			}
		}
	}

	/**
	 * @param sourceName
	 * @param isReader      is not closed by this method
	 * @param entityHandler
	 * @param progress
	 * @throws KgifReadWriteException
	 * @throws IOException
	 */
	@Deprecated
	public static void readKgif1_1_0(String sourceName, Reader isReader, IEntityHandler entityHandler,
									 IStreamProcessProgressReporter progress) throws KgifReadWriteException, IOException {
		// The filter wraps the caller's reader, and the filter is not closed here, so the caller
		// keeps ownership of isReader.
		Xml10FilterReader filterReader = new Xml10FilterReader(isReader);
		try (KgifReader kr = new KgifReader(filterReader, entityHandler)) {
			kr.setSourceName(sourceName);
			kr.setProgressHandler(progress);
			kr.read();
		}
	}

	public static void readKgif1_1_0(IStreamSource isSource,
									 IEntityHandler entityHandler, IStreamProcessProgressReporter progress)
			throws KgifReadWriteException, IOException {
		// Parse errors are reported to progress and then passed on to the caller.
		try {
			try (Reader reader = isSource.getReader()) {
				try (Xml10FilterReader filterReader = new Xml10FilterReader(reader)) {
					try (KgifReader kr = new KgifReader(filterReader, entityHandler)) {
						kr.setSourceName(isSource.getSourceName());
						kr.setProgressHandler(progress);
						kr.read();
					}
				}
			}
		} catch (KgifReadWriteException pException) {
			progress.reportProgress("Parse problem at (line:col) " + pException.getParseLocation() + ": " + pException);
			throw pException;
		}
	}


	/**
	 * Converts the source to KGIF 1.1.0 and copies the result to the sink.
	 *
	 * @param source
	 * @param sink
	 * @param progress
	 * @throws IOException
	 */
	public static void importFrom(IRepeatableStreamSource source, IStreamSink sink, IoProgressReporter progress)
			throws IOException {
		// The importer is chosen by source name alone, so the name must match a known importer.
		IKgifStreamImporter importer = KnownKgifImporter.getKgifImporter(source.getSourceName());
		IRepeatableStreamSource kgifSource = importer.convertToKgif1_1_0(source, progress);
		StreamSources.copyBytes(kgifSource, sink);
	}
}

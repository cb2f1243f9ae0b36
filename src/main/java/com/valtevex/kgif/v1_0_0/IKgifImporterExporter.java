package com.valtevex.kgif.v1_0_0;

import com.valtevex.kgif.io.IFileFormat;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;

/**
 * Common part of the KGIF 1.0.x importers and exporters.
 */
public interface IKgifImporterExporter {

	/**
	 * The file format this importer or exporter handles.
	 */
	IFileFormat getFileFormat();

	/**
	 * Stream processing reports its progress to this reporter.
	 */
	void setProgressHandler(IStreamProcessProgressReporter progress);

}

/*
 * Contract for storage formats that load a file or directory into an existing base, save a base
 * back out, and report their file format.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.IFileFormat;

import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;

import java.io.File;
import java.io.IOException;

public interface IStorageManger {
	public boolean open(File file, IMyBase base, IoProgressReporter iop) throws IOException;

	public boolean saveAs(IMyBase base, File file, String format, IoProgressReporter iop) throws IOException;

	public IFileFormat getFileFormat();
}

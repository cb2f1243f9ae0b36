package com.valtevex.kgif.io.common;

import com.valtevex.kgif.io.FileFormat;

import java.io.File;

/**
 * Does the full import from anything to kgif to conversion to a Model
 * 
 */
public interface IKgifFileImporter {
	/**
	 * Returns true when the import succeeded.
	 */
	boolean importFile(File outkgif, FileFormat outkgiff,
			File spartikFile);
}

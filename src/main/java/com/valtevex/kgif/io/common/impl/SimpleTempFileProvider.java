/*
 * Maps local names to File paths inside one directory, creating that directory once up front.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.ITempFileProvider;

import java.io.File;

/**
 * A dumb, non-thread-safe implementation
 */
public class SimpleTempFileProvider implements ITempFileProvider {

	private final File dir;

	public SimpleTempFileProvider(File dir) {
		dir.mkdirs();
		this.dir = dir;
	}

	@Override
	public File createTempFile(String localName) {
		// Builds a path only and creates no file; equal names give the same path.
		return new File(dir, localName);
	}

}

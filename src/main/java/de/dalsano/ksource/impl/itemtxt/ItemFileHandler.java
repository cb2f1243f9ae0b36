/*
 * Reads and writes item data files as java.util.Properties text in UTF-8. It plugs that encoding
 * into the load and store hooks of its properties base class and reports "item.txt" as the
 * extension it handles.
 */
package de.dalsano.ksource.impl.itemtxt;

import de.dalsano.datafiles.handler.AbstractPropertiesDataFileHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;

/**
 * Handles data-files with extension {@link #EXTENSION}
 * 
 * 
 */
public class ItemFileHandler extends AbstractPropertiesDataFileHandler {

	/**
	 * The file-extension this class handles
	 */
	static final String EXTENSION = "item.txt";

	@Override
	public String getEncoding() {
		return "UTF-8";
	}

	@Override
	public String getExtension() {
		return EXTENSION;
	}

	@Override
	protected void load(Properties props, InputStream in) throws IOException {
		InputStreamReader reader = new InputStreamReader(in, getEncoding());
		props.load(reader);
		// Closing the reader also closes the stream it wraps, so the caller's stream can't be read
		// again after load.
		reader.close();
	}

	@Override
	protected void store(Properties props, OutputStream out) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, getEncoding());
		// Properties.store writes this comment line and then its own timestamp line, so every
		// store changes the file even when the properties are unchanged.
		props.store(writer, "no comment on " + new Date());
		writer.close();
	}

}

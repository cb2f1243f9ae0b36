package de.dalsano.datafiles.handler;

import de.dalsano.datafiles.util.JavaProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

/**
 * {@link Properties} files.
 * 
 * Remember spaces in keys/values are not trimmed, and separators can be
 * escaped! For best interoperability avoid non-alpha-numerical characters
 * outside key/value/comment text.
 * 
 * N.B.: For output, we use
 * {@link JavaProperties#storePropertiesSorted(String, Properties, OutputStream)}
 * 
 * 
 */
public class PropertiesDataFileHandler extends AbstractPropertiesDataFileHandler {

	private static final String EXTENSION = ".properties";

	public PropertiesDataFileHandler() {
	}

	@Override
	public String getEncoding() {
		// The encoding used by Properties.load and store on byte streams.
		return "ISO-8859-1";
	}

	@Override
	public String getExtension() {
		return EXTENSION;
	}

	@Override
	protected void load(Properties props, InputStream in) throws IOException {
		props.load(in);
	}

	@Override
	protected void store(Properties properties, OutputStream out) throws IOException {

		/* output sorted properties */
		JavaProperties.storePropertiesSorted("no comment on " + new Date(), properties, out);
	}
}

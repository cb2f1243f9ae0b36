package de.dalsano.datafiles.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

/**
 * XML files which contain property maps.
 * 
 * 
 * ex. {@link Properties} .XML format:
 * 
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8"?>
 * <!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
 * <properties>
 * ...
 * </properties>
 * }
 * </pre>
 * 
 * 
 */
public class XmlPropertiesDataFileHandler extends AbstractPropertiesDataFileHandler {

	@Override
	public String getEncoding() {
		return "UTF-8";
	}

	@Override
	public String getExtension() {
		return ".xml";
	}

	@Override
	protected void load(Properties props, InputStream in) throws IOException {
		// Expects the Java properties XML format; other XML throws
		// InvalidPropertiesFormatException.
		props.loadFromXML(in);
	}

	@Override
	protected void store(Properties properties, OutputStream out) throws IOException {

		String comment = "no comment on " + new Date();
		properties.storeToXML(out, comment);
	}
}

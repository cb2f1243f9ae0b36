/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Properties;

import org.xydra.conf.IConfig;

/**
 * Reads and writes an {@link IConfig} as a .properties file (UTF-8; the writer escapes all
 * non-ASCII chars anyway).
 */
public class ConfigFiles {

	/**
	 * Set every entry of the file as an explicit String value in conf; the typed getters parse
	 * them.
	 *
	 * @param file
	 * @param conf
	 * @throws IOException
	 */
	public static void read(final File file, final IConfig conf) throws IOException {
		Properties props = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			props.load(r);
		}
		for (String key : props.stringPropertyNames()) {
			conf.set(key, props.getProperty(key));
		}
	}

	/**
	 * Write the explicitly defined keys of conf, sorted. Only values that can be read back from
	 * text are written: strings, booleans, numbers, string arrays and collections (joined with
	 * ','). Other objects (e.g. ids) are skipped, since a String read back in their place would
	 * not be of their type.
	 *
	 * @param conf
	 * @param file
	 * @throws IOException
	 */
	public static void write(final IConfig conf, final File file) throws IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			PropertyFileWriter pfw = new PropertyFileWriter(w);
			for (String key : conf.getExplicitlyDefinedKeys()) {
				Object value = conf.get(key);
				if (value instanceof String || value instanceof Boolean || value instanceof Number
				        || value instanceof String[] || value instanceof Collection) {
					pfw.keyValue(key, conf.getString(key));
				}
			}
		}
	}

}

package de.dalsano.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class ReadersAndWriters {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * @param out
	 * @return a Writer with UTF8 encoding
	 */
	public static Writer wrapInUtf8(final OutputStream out) {
		return new OutputStreamWriter(out, UTF8);
	}

	/**
	 * @param f
	 * @return a buffered writer with UTF8 encoding
	 * @throws IOException
	 */
	public static Writer getUtf8Writer(final File f) throws IOException {
		// SYNC makes every write reach the storage device before returning, which is slower but
		// durable; an existing file is truncated.
		return Files.newBufferedWriter(f.toPath(), UTF8, StandardOpenOption.SYNC, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	}
	
	/**
	 * @param f
	 * @param append true->bring data to end
	 * @return a buffered writer with UTF8 encoding
	 * @throws IOException
	 */
	public static Writer getUtf8Writer(final File f, final boolean append) throws IOException {
		if (append) {
			// CREATE with APPEND starts a new file if none exists, otherwise writes go after the
			// current content.
			return Files.newBufferedWriter(f.toPath(), UTF8, StandardOpenOption.SYNC, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} else {
			return getUtf8Writer(f);
		}
	}

	public static Reader getUtf8Reader(final File f) throws FileNotFoundException {
		// The caller owns the returned Reader and closing it closes the file stream.
		final FileInputStream fin = new FileInputStream(f);
		return wrapInUtf8(fin);
	}

	public static Reader wrapInUtf8(final InputStream in) {
		return new InputStreamReader(in, UTF8);
	}
}

/*
 * Stores and loads single objects with standard Java serialization. Reading treats a null, missing
 * or empty file as no data and returns null, as does a truncated stream, which is also logged.
 */
package de.dalsano.dwzmodel.io.persistence;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Read/write objects as binary files with Java object streams
 * 
 */
public class JavaObjectStreamIO {

	private static final Logger log = LoggerFactory.getLogger(JavaObjectStreamIO.class);

	@SuppressWarnings("unchecked")
	public static <T> T readFromBinaryJavaObjectStream(File f, IoProgressReporter iop) throws IOException {

		// File.length() is 0 for a missing file, so this also covers nonexistent files.
		if(f == null || f.length() == 0)
			return null;
		iop.reportProgress("Streaming data in from " + f.getAbsolutePath());
		FileInputStream fis = new FileInputStream(f);

		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(fis);
			return (T) ois.readObject();
		} catch (EOFException e) {
			log.error("Failed to load via object stream from " + f.getAbsolutePath(), e);
			return null;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Error", e);
		} finally {
			// The object stream is closed before the file stream; if its constructor failed, only
			// the file stream is closed.
			if (ois != null)
				ois.close();
			fis.close();
		}

	}

	/**
	 * Write object to file
	 * 
	 * @param f
	 *            target file, will be created
	 */
	public static <T> void writeToBinaryJavaObjectStream(T object, File f) throws IOException {

		// Parent directories are created first so the FileOutputStream can create the target file.
		f.getParentFile().mkdirs();

		/**
		 * Write object
		 */
		FileOutputStream fos = new FileOutputStream(f);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(object);
		oos.close();
		fos.close();

	}

}

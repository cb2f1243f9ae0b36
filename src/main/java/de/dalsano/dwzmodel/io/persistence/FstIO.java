/*
 * Reads and writes object graphs as FST binary files through one shared configuration, created
 * lazily on first use. That configuration writes every XId as its UTF string and rebuilds it with
 * Base.toId, so files must be read with the same configuration they were written with. The
 * file-based reader wraps the stream in a progress-reporting stream and delegates to the
 * stream-based reader.
 */
package de.dalsano.dwzmodel.io.persistence;

import de.dalsano.dwzmodel.io.util.ReportingImportStream;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.nustaq.serialization.FSTBasicObjectSerializer;
import org.nustaq.serialization.FSTClazzInfo;
import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class FstIO {

	private static FSTConfiguration fstConf;

	private static final Logger log = LoggerFactory.getLogger(FstIO.class);

	/**
	 * Synchronized so that concurrent first callers create and register only one configuration;
	 * later calls return the same instance.
	 */
	private static synchronized FSTConfiguration getConfiguredFst() {

		if (fstConf == null) {
			fstConf = FSTConfiguration.createDefaultConfiguration();

			boolean alsoForAllSubclasses = true;
			// Registering for all subclasses makes every XId implementation use the string form
			// instead of FST's default field serialization.
			fstConf.registerSerializer(XId.class, new IdSerializer(), alsoForAllSubclasses);

		}
		return fstConf;
	}

	/**
	 * Serialize {@link XId} objects as simple strings
	 */
	public static class IdSerializer extends FSTBasicObjectSerializer {
		@Override
		public void writeObject(FSTObjectOutput out, Object toWrite, FSTClazzInfo clzInfo, FSTClazzInfo.FSTFieldInfo referencedBy, int streamPosition) throws IOException {
			XId id = (XId) toWrite;
			out.writeStringUTF( id.toString() );
		}

		@Override
		public Object instantiate(Class objectClass, FSTObjectInput in, FSTClazzInfo serializationInfo, FSTClazzInfo.FSTFieldInfo referencee,
				int streamPositioin) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {

			// Must mirror writeObject: exactly one UTF string is read per id.
			final String s = in.readStringUTF();
			return Base.toId(s);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T readFromBinaryFst(File f, IoProgressReporter iop) throws IOException {
		// A missing or zero-length file returns null before any progress is reported.
		if(!f.exists() || f.length() == 0) {
			return null;
		}
		iop.reportProgress("Streaming data in from " + f.getAbsolutePath() + " (" + HumanReadableText.fileSize(f.length()) + ")");
		try (final FileInputStream fileInput = new FileInputStream(f)) {
			try (var stream = new ReportingImportStream(iop, fileInput)) {
				stream.setExpectedSize(f.length());
				return (T) readFromBinaryFst(stream, iop);
			}
		}catch (Throwable t) {
			log.warn("Error while reading " + f.getAbsolutePath());
			throw t;
		}
	}

	/**
	 * Read modelData from stream. Closes the stream after a successful read.
	 * 
	 * @param is
	 * @param iop
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readFromBinaryFst(InputStream is, IoProgressReporter iop) throws IOException {

		assert is != null;
		// These assertions only run when assertions are enabled.
		assert is.available() > 0;

		T r = null;
		FSTObjectInput in = getConfiguredFst().getObjectInput(is);
		try {
			r = (T) in.readObject();
			// The stream is closed only after a successful read; on failure the exception is
			// wrapped and closing is left to the caller.
			is.close();

		} catch (Exception e) {
			// Every exception, including IOException, surfaces as an unchecked RuntimeException
			// with the original as cause.
			throw new RuntimeException("Error", e);
		}

		return r;
	}

	public static <T> void writeToBinaryFst(T object, File f) throws IOException {

		Files.createDirectories( f.toPath().getParent() );

		// SYNC makes each write reach storage before returning, and TRUNCATE_EXISTING replaces any
		// earlier content of the file.
		OutputStream out = Files.newOutputStream(f.toPath(), StandardOpenOption.SYNC, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
		FSTObjectOutput foo = getConfiguredFst().getObjectOutput(out);
		foo.writeObject(object);

		// The FST buffer is flushed before the underlying stream so its buffered bytes reach the
		// file before closing.
		foo.flush();
		out.flush();
		out.close();

	}

}

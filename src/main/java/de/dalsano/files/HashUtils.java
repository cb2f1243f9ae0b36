package de.dalsano.files;

import de.dalsano.files.impl.serviceloader.DefaultFileAndFolderMetaDataProvider;
import de.dalsano.files.type.IFileTypeHandler;
import de.dalsano.md5.MD5;
import de.dalsano.md5.MD5File;
import de.dalsano.md5.MD5InputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * File hashing depending on the type of the file
 *
 *
 */
public class HashUtils {

	private static Logger log = LoggerFactory.getLogger(HashUtils.class);

	/**
	 * MD5 hash based on the body of the file - the metadata header is skipped.
	 *
	 * @param f
	 * @return the hash of all Body parts of the file - not one of the header,
	 *         config or meta data parts.
	 * @throws IOException
	 */
	public static String getHash(final File f) throws IOException {
		assert !f.isDirectory();
		// The commons-io extension is taken after the last period, unlike this package's
		// getExtension which uses the first.
		final String ext = org.apache.commons.io.FilenameUtils.getExtension(f.getAbsolutePath());
		final IFileTypeHandler handler = FileMetaDataProviderService.getBestFileTypeHandlerByExt(ext);
		assert handler != null : "we have a default handler so this can never be null";
		byte[] byteHash;
		// Only the default provider's handler hashes the whole file; every other handler skips its
		// metadata header first.
		if(handler instanceof DefaultFileAndFolderMetaDataProvider) {
			// use simple MD5 file hash
			assert !f.isDirectory();
			byteHash = MD5File.getHash(f);
		} else {
			// get header length
			FileInputStream fin = new FileInputStream(f);
			long headerLength = handler.getMetadataHeaderByteLength(fin);
			log.debug("Found " + headerLength + " header bytes");
			fin.close();

			// get hash of body
			fin = new FileInputStream(f);
			// consume header
			for(int i = 0; i < headerLength; i++) {
				fin.read();
			}
			// The length only sizes the buffer; the hash covers whatever the stream still returns.
			byteHash = getHash(fin, f.length() - headerLength);
		}
		return MD5.asHex(byteHash);
	}

	public static String getCompleteFileHash(final File f) throws IOException {
		assert !f.isDirectory();
		final byte[] hash = MD5File.getHash(f);
		return MD5.asHex(hash);
	}

	/**
	 * @param fin
	 * @param length used to choose the buffer size
	 * @return the hash of the remaining bytes of the given inputstream
	 * @throws IOException
	 */
	public static byte[] getHash(final InputStream fin, final long length) throws IOException {
		InputStream close_me = null;
		try {
			// adaptive buffer size
			long buf_size = length;
			// at least 512 bytes
			if(buf_size < 512) {
				buf_size = 512;
			}
			// at most 65536 bytes
			if(buf_size > 65536) {
				buf_size = 65536;
			}
			final byte buf[] = new byte[(int) buf_size];

			final MD5InputStream in = new MD5InputStream(fin);
			close_me = in;

			while(in.read(buf) != -1) {
			}

			in.close();

			// The stream is closed before the hash is taken, so the input stream passed in is
			// closed on return as well.
			return in.hash();

		} catch(final IOException e) {
			close_me.close();
			throw e;
		}
	}
}

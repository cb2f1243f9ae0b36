/*
 * For a plain text file the hash is expected to be the MD5 digest of the whole file, written as
 * lowercase hex.
 */
package de.dalsano.files;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashUtilsTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void hashOfFileWithoutKnownHeaderIsMd5OfWholeFile() throws IOException, NoSuchAlgorithmException {
		final File f = this.tmp.newFile("notes.txt");
		FileUtils.writeStringToFile(f, "Hello, hash!\n", StandardCharsets.UTF_8);
		final StringBuilder expected = new StringBuilder();
		for(final byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
			// %02x keeps the leading zero, so byte 0x0a gives "0a", and a negative byte such as -1
			// gives "ff", two digits per byte.
			expected.append(String.format("%02x", b));
		}
		
		assertEquals(expected.toString(), HashUtils.getHash(f));
	}
}

package de.dalsano.md5;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MD5FileTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void fileHashIsKnownMd5OfContent() throws IOException {
		final File f = this.tmp.newFile("abc.txt");
		Files.write(f.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.asHex(MD5File.getHash(f)));
	}
	
	@Test
	public void streamDigestsBytesReadSingleAndInBlocks() throws IOException {
		final byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
		final MD5InputStream in = new MD5InputStream(new ByteArrayInputStream(fox));
		in.read();
		final byte[] buf = new byte[8];
		while(in.read(buf) != -1) {
		}
		in.close();
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", MD5.asHex(in.hash()));
	}
}

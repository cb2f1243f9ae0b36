/*
 * Zips a folder through a filter, then reads one entry straight from the archive and unpacks the
 * whole archive, checking contents, the stamped modification time and that entries leading out of
 * the target folder are not written.
 */
package de.dalsano.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void zipThenUnzipAndReadFromZip() throws IOException {
		final File src = this.tmp.newFolder("src");
		FileUtils.writeStringToFile(new File(src, "a.txt"), "alpha", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(src, "sub/b.txt"), "beta", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(src, "skip.tmp"), "no", StandardCharsets.UTF_8);
		// A fixed whole-second time, so the unpacked file's lastModified can be compared exactly.
		final long date = 1500000000000L;
		final File zip = new File(this.tmp.getRoot(), "out/src.zip");
		
		// The filter drops skip.tmp; entry names are relative to src with '/' separators, as the
		// "sub/b.txt" lookup below shows.
		FileTools.zip(src, f -> !f.getName().endsWith(".tmp"), zip, date);
		
		try(InputStream in = FileTools.readFromZip(zip, "sub/b.txt")) {
			assertEquals("beta", IOUtils.toString(in, StandardCharsets.UTF_8));
		}
		final File target = new File(this.tmp.getRoot(), "target");
		FileTools.unzip(zip, target);
		assertEquals("alpha", FileUtils.readFileToString(new File(target, "a.txt"), StandardCharsets.UTF_8));
		assertEquals("beta", FileUtils.readFileToString(new File(target, "sub/b.txt"), StandardCharsets.UTF_8));
		assertEquals(date, new File(target, "sub/b.txt").lastModified());
		assertFalse(new File(target, "skip.tmp").exists());
	}
	
	@Test
	public void unzipSkipsEntriesOutsideTargetDir() throws IOException {
		final File zip = this.tmp.newFile("evil.zip");
		try(ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// The first entry name climbs out of the target folder; both names start with '/', and
			// the second is expected to land directly inside target as ok.txt.
			zos.putNextEntry(new ZipEntry("/../evil.txt"));
			zos.write("x".getBytes(StandardCharsets.UTF_8));
			zos.putNextEntry(new ZipEntry("/ok.txt"));
			zos.write("y".getBytes(StandardCharsets.UTF_8));
		}
		final File target = new File(this.tmp.getRoot(), "target");
		FileTools.unzip(zip, target);
		// evil.txt would appear in the temporary root, one level above target, if the '..' were
		// followed.
		assertFalse(new File(this.tmp.getRoot(), "evil.txt").exists());
		assertEquals("y", FileUtils.readFileToString(new File(target, "ok.txt"), StandardCharsets.UTF_8));
	}
}

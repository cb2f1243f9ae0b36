/*
 * Checks data files in several ways. Typed values written through the properties, XML-properties
 * and CSV handlers must read back unchanged. A properties file with unchanged content must not be
 * rewritten. Files found under a directory tree are merged into a copy of an initial map, each
 * kind of value by its own rule, and a value of the wrong type must fail the merge. Each read also
 * records the absolute paths of its source files under KEY_SOURCES.
 */
package de.dalsano.datafiles.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalsano.datafiles.datamap.IDataMap;
import de.dalsano.datafiles.datamap.MemoryDataMap;
import de.dalsano.datafiles.handler.CsvHandler;
import de.dalsano.datafiles.handler.IDataFileHandler;
import de.dalsano.datafiles.handler.PropertiesDataFileHandler;
import de.dalsano.datafiles.handler.XmlPropertiesDataFileHandler;
import de.dalsano.datafiles.store.MemoryDataMapStore;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These values test escaping: a space, a comma, a double quote, a non-ASCII letter, an empty
	 * string and a backslash.
	 */
	private static final List<String> LIST = Arrays.asList("a b", "x,y", "q\"r", "\u00e4", "", "C:\\new");
	/**
	 * A linked set keeps insertion order. The comma and the empty entry check that set delimiters
	 * are escaped.
	 */
	private static final Set<String> SET = new LinkedHashSet<String>(Arrays.asList("one", "two, three", ""));
	private static final Map<String, String> MAP = new LinkedHashMap<String, String>();
	static {
		MAP.put("lang", "de");
		MAP.put("dir", "/tmp/x");
		// The key has a space and the value has a comma, so map keys and values must both be
		// escaped.
		MAP.put("home page", "http://a.example/?q=1, 2");
	}

	/**
	 * Builds a new map on every call, so a test can change its copy without touching what other
	 * writes compare against.
	 */
	private static IDataMap typedMap() {
		IDataMap m = new MemoryDataMap();
		m.setBoolean("flag", true);
		m.setLong("count", 42);
		m.setStringList("list", LIST);
		m.setStringSet("set", SET);
		m.setStringMap("map", MAP);
		m.setString("plain", "hello world");
		// strings that would otherwise read as a number or a Boolean
		m.setString("digits", "42 apples");
		m.setString("word", "true");
		m.setString("negative", "-5");
		m.setString("spaced", "  indented line\n");
		return m;
	}

	@Test
	public void typedValuesSurviveWriteAndReadInPropertiesAndXmlFiles() throws IOException {
		for (IDataFileHandler h : new IDataFileHandler[] { new PropertiesDataFileHandler(),
				new XmlPropertiesDataFileHandler() }) {
			// The file extension comes from the handler, so each handler reads the format it
			// wrote.
			File f = new File(this.tmp.getRoot(), "data" + h.getExtension());
			h.write(typedMap().getStore(), f);
			IDataMap read = DataFiles.readFileIntoDataMap(f, h);
			assertEquals(Boolean.TRUE, read.getBoolean("flag"));
			assertEquals(Long.valueOf(42), read.getLong("count"));
			assertEquals(LIST, read.getStringList("list"));
			assertEquals(SET, read.getStringSet("set"));
			assertEquals(MAP, read.getStringMap("map"));
			assertEquals("hello world", read.getString("plain"));
			assertEquals("42 apples", read.getString("digits"));
			assertEquals("true", read.getString("word"));
			assertEquals("-5", read.getString("negative"));
			assertEquals("  indented line\n", read.getString("spaced"));
			// A read adds the absolute path of the file under KEY_SOURCES, so the list holds just
			// that one entry.
			assertEquals(Collections.singletonList(f.getAbsolutePath()), read.getStringList(IDataMap.KEY_SOURCES));
		}
	}

	@Test
	public void unchangedPropertiesFileIsNotRewritten() throws IOException {
		File f = new File(this.tmp.getRoot(), "data.properties");
		PropertiesDataFileHandler h = new PropertiesDataFileHandler();
		h.write(typedMap().getStore(), f);
		// Appends a comment line straight into the file, as a marker that is lost if the handler
		// writes the file again.
		FileUtils.writeStringToFile(f, FileUtils.readFileToString(f, "ISO-8859-1") + "#mark\n", "ISO-8859-1");
		h.write(typedMap().getStore(), f);
		// The marker is still there, so writing equal content left the file as it was.
		assertTrue(FileUtils.readFileToString(f, "ISO-8859-1").endsWith("#mark\n"));
		IDataMap changed = typedMap();
		changed.setLong("count", 43);
		h.write(changed.getStore(), f);
		// Changing count from 42 to 43 makes the handler write the file again, and the marker is
		// gone.
		assertFalse(FileUtils.readFileToString(f, "ISO-8859-1").contains("#mark"));
	}

	@Test
	public void csvColumnIsWrittenAndReadBack() throws IOException {
		File f = new File(this.tmp.getRoot(), "data.csv");
		CsvHandler h = new CsvHandler("value");
		MemoryDataMapStore store = new MemoryDataMapStore();
		store.setValue("greeting", "hello, world");
		store.setValue("name", "Ann");
		h.write(store, f);
		IDataMap read = DataFiles.readFileIntoDataMap(f, h);
		// Keys are compared as sets, so the order of the rows has no effect on the result.
		assertEquals(new HashSet<String>(Arrays.asList("greeting", "name")), new HashSet<String>(read.getKeys()));
		assertEquals("hello, world", read.getString("greeting"));
		assertEquals("Ann", read.getString("name"));
	}

	@Test
	public void mergeOrsBooleansConcatenatesListsUnitesSetsAndOverwritesScalars() throws IOException {
		IDataMap initial = new MemoryDataMap();
		initial.setBoolean("flag", false);
		initial.setStringList("list", Arrays.asList("a"));
		initial.setStringSet("set", new HashSet<String>(Arrays.asList("x", "y")));
		initial.setStringMap("map", Collections.singletonMap("k1", "v1"));
		initial.setLong("n", 1);
		initial.setString("s", "old");

		File root = this.tmp.newFolder("root");
		// files of the root dir are read before those of its subdirectories
		File first = new File(root, "first.properties");
		FileUtils.writeStringToFile(first,
				"flag=true\nlist=[b]\nset=(y,z)\nmap={\"k2\"=\"v2\"}\nn=*2\ns=new\nonly=here\n", "ISO-8859-1");
		IDataMap second = new MemoryDataMap();
		second.setBoolean("flag", false);
		second.setStringList("list", Arrays.asList("c", "a"));
		second.setLong("n", 3);
		// Lives in a subdirectory, so it is merged after first.properties.
		new XmlPropertiesDataFileHandler().write(second.getStore(), new File(root, "sub/second.xml"));
		// Neither handler reads the .txt extension, so this n is never merged. That is why n ends
		// at 3 and not 9.
		FileUtils.writeStringToFile(new File(root, "ignored.txt"), "n=*9\n", "ISO-8859-1");

		IDataMap merged = DataFiles.readFilesAndMergeIntoDataMap(initial, root, null, false,
				new PropertiesDataFileHandler(), new XmlPropertiesDataFileHandler());

		// The flag is ORed: false, then true, then false gives true.
		assertEquals(Boolean.TRUE, merged.getBoolean("flag"));
		// The lists are concatenated in read order and keep duplicates: [a] + [b] + [c, a] gives
		// a, b, c, a.
		assertEquals(Arrays.asList("a", "b", "c", "a"), merged.getStringList("list"));
		// The sets are united: {x, y} ∪ {y, z} gives {x, y, z}.
		assertEquals(new HashSet<String>(Arrays.asList("x", "y", "z")), merged.getStringSet("set"));
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("k1", "v1");
		map.put("k2", "v2");
		assertEquals(map, merged.getStringMap("map"));
		// A scalar is overwritten by each later file. The second file's 3 is read last, so it
		// wins.
		assertEquals(Long.valueOf(3), merged.getLong("n"));
		assertEquals("new", merged.getString("s"));
		assertEquals("here", merged.getString("only"));
		// The sources list the files in the order they were read, root file first, and leave out
		// the unread .txt file.
		assertEquals(Arrays.asList(first.getAbsolutePath(), new File(root, "sub/second.xml").getAbsolutePath()),
				merged.getStringList(IDataMap.KEY_SOURCES));
		// the initial map is copied, not changed
		assertEquals(Long.valueOf(1), initial.getLong("n"));
		assertEquals(Arrays.asList("a"), initial.getStringList("list"));
	}

	@Test
	public void mergeRejectsAValueOfAnotherType() throws IOException {
		IDataMap initial = new MemoryDataMap();
		initial.setLong("n", 1);
		File root = this.tmp.newFolder("root");
		FileUtils.writeStringToFile(new File(root, "a.properties"), "n=many\n", "ISO-8859-1");
		try {
			DataFiles.readFilesAndMergeIntoDataMap(initial, root, null, false, new PropertiesDataFileHandler());
			fail();
		} catch (RuntimeException e) {
			// The failure comes as a RuntimeException whose cause is a TypeException, because
			// "many" cannot be a long. The cause goes into the message so a failed assertion shows
			// it.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof TypeException);
		}
	}

}

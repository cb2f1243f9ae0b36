/*
 * Keeps a map from lowercased page names to their on-disk names and reads and writes page text
 * through a VersioningFileProvider rooted at the text directory. The map is empty after
 * construction. indexFiles fills it from the page files, and setWikiSource with create set adds
 * single entries. Reads resolve the name through the map first, so a page that is on disk but not
 * indexed reads as null.
 */
package de.dalsano.jspwiki;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Methods have the same casing as in FileSystemProvider
 * 
 *
 */
public class HomewikiSource {
	private static final Logger log = LoggerFactory.getLogger(HomewikiSource.class);

	// map from x.toLowerCase() to x without extension
	private final SortedMap<String, String> lowercasePageNames2fileWithoutExt;
	private transient VersioningFileProvider vfp;

	public HomewikiSource(File txtDir, String encoding) {
		this.vfp = VersioningFileProvider.createJspWikiStyle(txtDir, encoding);
		// Counts the page files on disk, not the index, which is why the log says not yet indexed.
		int size = this.vfp.size();
		log.info("Found " + size + " pages (not yet indexed)");
		this.lowercasePageNames2fileWithoutExt = new ConcurrentSkipListMap<String, String>();
	}

	public String getRealName(String nameWithPossiblyWrongCasing) {
		assert nameWithPossiblyWrongCasing != null;
		// Lowercasing uses the default locale, as it does everywhere else in this class.
		return this.lowercasePageNames2fileWithoutExt.get(nameWithPossiblyWrongCasing.toLowerCase());
	}

	public Set<String> getPageNameSetLowerCased() {
		// This is a live view of the map, so pages added later also appear in it.
		return this.lowercasePageNames2fileWithoutExt.keySet();
	}

	public String getWikiSource(String pageName) throws IOException {
		String realName = getRealName(pageName);
		if (realName == null)
			return null;
		VersioningFileProvider.VersionedTextFile vtf = this.vfp.getFile(realName);
		// Returns "" when the page file does not exist yet, because version 0 reads as an empty
		// string.
		return vtf.readCurrentContent();
	}

	public void indexFiles() {
		for (VersioningFileProvider.VersionedTextFile vtf : this.vfp.getFiles()) {
			String realNameLowercase = vtf.getName().toLowerCase();
			// If two files differ only in case, for example "Foo" and "foo", this fails when
			// assertions are on; otherwise the later file wins.
			assert !this.lowercasePageNames2fileWithoutExt.containsKey(realNameLowercase) : vtf.getName();
			this.lowercasePageNames2fileWithoutExt.put(realNameLowercase, vtf.getName());
		}
	}

	public Iterator<String> pageNamesCaseSensitiveIterator() {
		// Values come back in the sorted order of their lowercase keys.
		return this.lowercasePageNames2fileWithoutExt.values().iterator();
	}

	public Pair<Integer, Long> setWikiSource(String realName, String wikiSyntax, boolean create) throws IOException {
		if (create) {
			this.lowercasePageNames2fileWithoutExt.put(realName.toLowerCase(), realName);
		}
		VersioningFileProvider.VersionedTextFile vtf = this.vfp.getFile(realName);
		// Writing content equal to the current text does nothing, so the returned version stays
		// the same.
		vtf.write(wikiSyntax);
		int version = vtf.getCurrentVersionNumber();
		long lastModified = vtf.timestamp(version);
		// For example, the first write gives version 1, and a second, different write moves that
		// text into OLD/name/1.txt and returns version 2 with the live file's timestamp.
		return new Pair<Integer, Long>(version, lastModified);
	}

	public VersioningFileProvider.VersionedTextFile getVersionedTextFile(String realPageName) {
		return this.vfp.getFile(realPageName);
	}

	public int countPages() {
		return this.vfp.size();
	}

}

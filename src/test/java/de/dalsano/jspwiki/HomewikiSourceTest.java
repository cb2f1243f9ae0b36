/*
 * Checks the versioned wiki page store in a temporary folder: a changed save of a page adds a
 * numbered version, an unchanged save adds none, old versions stay readable, and a page name that
 * would resolve outside the root is refused.
 */
package de.dalsano.jspwiki;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xydra.index.query.Pair;

public class HomewikiSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pageSavedTwiceKeepsBothVersions() throws IOException {
		HomewikiSource source = new HomewikiSource(this.tmp.getRoot(), "UTF-8");
		source.setWikiSource("Hello", "first", true);
		// The returned pair's first element is the new version number, 2 here.
		Pair<Integer, Long> second = source.setWikiSource("Hello", "second", false);
		// saving unchanged content makes no new version
		source.setWikiSource("Hello", "second", false);

		assertEquals(2, second.getFirst().intValue());
		VersioningFileProvider.VersionedTextFile file = source.getVersionedTextFile("Hello");
		assertEquals(2, file.getCurrentVersionNumber());
		assertEquals("first", file.readContentOfVersion(1));
		assertEquals("second", file.readContentOfVersion(2));
		// The lower-case name reads the same page, so lookup by name ignores case here.
		assertEquals("second", source.getWikiSource("hello"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void pageNameEscapingTheRootIsRejected() {
		// "../outside" would leave the root folder, so getFile throws IllegalArgumentException.
		VersioningFileProvider.createJspWikiStyle(this.tmp.getRoot(), "UTF-8").getFile("../outside");
	}

}

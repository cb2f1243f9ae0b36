/*
 * Stores tags on a folder as empty files named tag plus '.tag' inside it: addTags creates them,
 * hasTag tests for one, and getTags lists them back as lower-cased base names.
 */
package de.dalsano.files;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class TagFileTool {

	protected static final String EXT_TAG = ".tag";

	public static Set<String> getTags(final File dir) {
		final Set<String> tags = new HashSet<String>();
		for(final File f : dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				return name.endsWith(EXT_TAG);
			}
		})) {
			if(f.isFile()) {
				final String tag = org.apache.commons.io.FilenameUtils.getBaseName(f.getName());
				// Tags are lower-cased here, e.g. 'Work.tag' is listed as 'work', while hasTag and
				// addTags use the name exactly as given.
				tags.add(tag.toLowerCase());
			}
		}
		return tags;
	}

	public static boolean hasTag(final File dir, final String tag) {
		final File tagFile = new File(dir, tag + EXT_TAG);
		assert !tagFile.exists() || tagFile.isFile();
		return tagFile.exists();
	}

	public static void addTags(final File dir, final String... tags) throws IOException {
		assert dir.isDirectory();
		for(final String tag : tags) {
			final File f = new File(dir, tag + EXT_TAG);
			// createNewFile leaves an existing tag file untouched, so adding the same tag twice
			// has no further effect.
			f.createNewFile();
		}
	}
}

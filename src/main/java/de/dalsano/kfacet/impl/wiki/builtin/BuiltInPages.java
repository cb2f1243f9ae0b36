/*
 * Loads built-in wiki pages shipped as classpath text resources under this package into an item
 * set. listResources finds the resources by scanning the package. addToItemSet reads each one as
 * UTF-8, uses its first line as the page title and the rest as wiki source, and derives the item
 * id from the file name. Pages are written only into items that have no content yet.
 */
package de.dalsano.kfacet.impl.wiki.builtin;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.kfacet.impl.wiki.WikiFacet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.scanners.Scanner;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XV;

public class BuiltInPages {

	/**
	 * @see {@link ResourcesScanner}
	 * @return a set of resource ids
	 */
	public static Set<String> listResources() {
		// Scans only this package with a ResourcesScanner and keeps the resources whose names
		// match .*txt.
		Set<String> resources = new Reflections("de.dalsano.kfacet.impl.wiki.builtin",
				new Scanner[] { new ResourcesScanner() }).getResources(Pattern.compile(".*txt"));
		return resources;
	}

	/**
	 * Captures the file name between the last slash and ".txt", e.g.
	 * "de/dalsano/kfacet/impl/wiki/builtin/dwzmain.txt" gives "dwzmain", which becomes the item id.
	 */
	final static Pattern names = Pattern.compile(".*/([^/.]+)\\.txt");

	public static void addToItemSet(IItemSet itemSet) throws IOException {
		// One change record is shared by every item created in this run.
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("_system","WikIFacet-addBuiltIns");
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		for (String resourceName : listResources()) {
			InputStream in = cl.getResourceAsStream(resourceName);
			InputStreamReader isr = new InputStreamReader(in, "UTF-8");
			String fileContent = IOUtils.toString(isr);

			// The first line is expected as "title: ...", and the prefix length is cut without
			// checking the text, so "title: Main Page" gives "Main Page". A file without a newline
			// gives -1 here; with assertions off, substring then throws.
			int i = fileContent.indexOf("\n");
			assert i > 0 : "Error in file format of " + resourceName;
			String firstLine = fileContent.substring(0, i);
			String title = firstLine.substring("title:".length()).trim();
			// remove first line
			String otherLines = fileContent.substring(i + 1);

			Matcher m = names.matcher(resourceName);
			boolean matches = m.matches();
			assert matches : "wrong format of resource name '" + resourceName + "'";
			String idStr = m.group(1);
			XId id = Base.toId(idStr);

			IItem item = itemSet.getOrCreateAndAddItem(id, changeData);
			// A negative content length marks an item with no content yet, so items that already
			// have content keep their title and wiki source.
			if (item.getContent().getContentLength() < 0) {
				// fill in only if not yet set
				item.getWritableContent().setContent(XV.toValue(title), ChangeDatas.getLastCreationOrModifiedDate(changeData));
				WikiFacet.setWikiSource(item, otherLines);
			}
		}
	}

	public static void main(String[] args) {
		String resourceName = "de/dalsano/kfacet/impl/wiki/builtin/dwzmain.txt";
		Matcher m = names.matcher(resourceName);
		boolean matches = m.matches();
		assert matches;
		String id = m.group(1);
		System.out.println(id);
	}

}

/*
 * Finds the handler for a file extension by asking every IFileAndFolderTypeHandlerProvider
 * registered with ServiceLoader, then keeps the one with the highest precision.
 * getBestFileTypeHandlerByExt collects the handlers by precision and hands them to getBest, which
 * picks the entry with the largest key. Each handler found is cached in a static map keyed by
 * extension.
 */
package de.dalsano.files;

import de.dalsano.files.type.IFileAndFolderTypeHandlerProvider;
import de.dalsano.files.type.IFileTypeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * TODO make this extensible
 *
 *
 */
public class FileMetaDataProviderService {

	private static final Logger log = LoggerFactory.getLogger(FileMetaDataProviderService.class);
	private static ServiceLoader<IFileAndFolderTypeHandlerProvider> fileMetaDataProviderService = ServiceLoader
			.load(IFileAndFolderTypeHandlerProvider.class);
	/**
	 * Extension-to-handler cache filled by getBestFileTypeHandlerByExt. Extensions with no handler
	 * are never stored, so each call for them asks all providers again.
	 */
	private static Map<String, IFileTypeHandler> ext2handler;

	static {
		// Runs only when assertions are enabled, and requires at least one registered provider.
		assert fileMetaDataProviderService.iterator().hasNext();
		ext2handler = new HashMap<String, IFileTypeHandler>();
	}

	public static IFileTypeHandler getBestFileTypeHandlerByExt(final String ext) {
		if(ext2handler.containsKey(ext)) {
			return ext2handler.get(ext);
		}

		// Keyed by precision, so a provider returning a handler with a precision already seen
		// replaces the earlier entry.
		final SortedMap<Double, IFileTypeHandler> m = new TreeMap<Double, IFileTypeHandler>();
		assert fileMetaDataProviderService.iterator().hasNext();
		for(final IFileAndFolderTypeHandlerProvider cp : fileMetaDataProviderService) {
			final IFileTypeHandler p = cp.getFileTypeHandlerByExtension(ext);
			if(p != null) {
				m.put(p.getPrecision(), p);
			}
		}
		final IFileTypeHandler best = getBest(m, ext);
		if(best != null) { // cache only found handlers
			ext2handler.put(ext, best);
		}

		return best;
	}

	private static IFileTypeHandler getBest(final SortedMap<Double, IFileTypeHandler> m, final String searchString) {
		if(m.isEmpty()) {
			return null;
		}
		// The tail map from the largest key holds just the top entry; precisions 0.2 and 0.9 yield
		// the 0.9 handler.
		final SortedMap<Double, IFileTypeHandler> best = m.tailMap(m.lastKey());
		if(best.size() > 1) {
			log.warn("Found multiple 'best' implementations for '" + searchString + "'");
			// try to return smart default
			final List<IFileTypeHandler> list = new ArrayList<IFileTypeHandler>(best.size());
			list.addAll(best.values());
			// sort by class name descending and use largest = first one
			Collections.sort(list, new Comparator<Object>() {

				@Override
				public int compare(final Object o1, final Object o2) {
					return (o2.getClass().getCanonicalName().compareTo(o1.getClass().getCanonicalName()));
				}
			});
			return list.get(0);
		} else {
			assert best.size() == 1;
			return best.values().iterator().next();
		}
	}
}

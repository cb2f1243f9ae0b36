package de.dalsano.dwzmodel.state;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.persistence.FstIO;
import de.dalsano.itemset.index.ICanSerialize;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Reads and writes the serializable state of the managed indexes as cache
 * files in the shadow directory of a {@link DirStore}, one file per index and
 * revision.
 */
public class CacheManager {

	private static final Logger log = LoggerFactory.getLogger(CacheManager.class);

	public static CacheManager create() {
		return new CacheManager();
	}

	private static String getCacheName(IndexState indexState, long targetRev) {
		// Example: revision 42 gives "rev-42.<indexId>.<extension>".
		String name = "rev-" + targetRev + "." + indexState.getId() + "."
		        + DwzFileFormats.CACHE.getDefaultExtension();
		return name;
	}

	/**
	 * Switch off updating of all indexes and mark them as dirty.
	 */
	public static void initCaches(DirStore dirStore, IMyBase myBase, IoProgressReporter iop)
	        throws IOException {
		// Updating is switched off first so that marking dirty does not trigger a recompute before
		// caches are loaded.
		myBase.indexManager().setUpdating(false);
		myBase.indexManager().markAsDirty();
	}

	private CacheManager() {
		// force using the factory-like method
	}

	public void close() {
	}

	/**
	 * Finish: switch updating back on and re-compute the indexes.
	 */
	public void finishCaches(DirStore dirStore, IMyBase myBase, IoProgressReporter iop) {
		// Updating must be on again before reCompute, otherwise computed indexes would not follow
		// later changes.
		myBase.indexManager().setUpdating(true);
		myBase.indexManager().reCompute(iop);
		// should be synchronous
		myBase.indexManager().assertIndexesAre_computed_updating(true, true);
		assert myBase.infModel().isComputed();
	}

	/**
	 * Try to load cache files for the indexes. If we have a cache for an
	 * iteration of each index, use it and mark the index as already computed
	 * for that state. Then, on updates, we can keep it updated.
	 */
	public void tryToLoadPrecomputedCaches(DirStore dirStore, IMyBase myBase,
	        long loadRev, IoProgressReporter iop) throws IOException {
		for (IndexState indexState : myBase.indexManager().list()) {
			// The cache name must match the one used by writeCaches, e.g.
			// "rev-42.<indexId>.<ext>", or no file is found for this revision.
			String cacheName = getCacheName(indexState, loadRev);
			File f = dirStore.getShadowFile(cacheName);
			// A missing file is not an error: the index stays dirty and is computed later by
			// finishCaches.
			if (f.exists()) {
				try {
					// read cache with reporting
					Object o = FstIO.readFromBinaryFst(f, iop);
					if (o != null) {
						// try to set state
						IItemSetManagedIndex index = indexState.getManagedIndex();
						assert index instanceof ICanSerialize;
						assert o instanceof Serializable;
						Serializable so = (Serializable)o;
						@SuppressWarnings("rawtypes")
						ICanSerialize sIndex = (ICanSerialize)index;
						sIndex.setSerializableState(so);
						indexState.markAsComputed();
						// Only after the state is set and marked computed is updating switched on
						// for this single index, so it is kept current from here on.
						myBase.indexManager().setUpdating(index, true);
					} else {
						log.warn("Loaded null from cache file " + f.getAbsolutePath());
					}
				} catch (Throwable t) {
					log.warn("Could not load from cache file " + f.getAbsolutePath(), t);
				}
			}
		}
	}

	/**
	 * Write the current state of all serializable indexes to cache files.
	 */
	public void writeCaches(DirStore dirStore, IMyBase myBase, long targetRev) throws IOException {
		// A target of -30 means "use the current model revision", so the cache files are named
		// after the revision actually written.
		long writeRev = targetRev == -30L ? myBase.getXModel().getRevisionNumber()
		        : targetRev;
		for (IndexState indexState : myBase.indexManager().list()) {
			IItemSetManagedIndex index = indexState.getManagedIndex();
			// Indexes that cannot serialize their state get no cache file; they are recomputed on
			// load instead.
			if (index instanceof ICanSerialize) {
				@SuppressWarnings("rawtypes")
				ICanSerialize sIndex = (ICanSerialize)index;
				Serializable o = sIndex.getSerializableState();
				String cacheName = getCacheName(indexState, writeRev);
				File f = dirStore.getShadowFile(cacheName);
				FstIO.writeToBinaryFst(o, f);
			}
		}
	}
}

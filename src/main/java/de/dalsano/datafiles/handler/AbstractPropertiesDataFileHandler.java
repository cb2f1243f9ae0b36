/*
 * Reads and writes files through java.util.Properties and leaves the concrete text or XML format
 * to subclasses, which supply load and store. read parses the file into Properties and decodes
 * each entry through a PropertiesDataMapStore into a MemoryDataMapStore. It then records the
 * file's absolute path under KEY_SOURCES. write encodes a store into fresh Properties through the
 * same adapter, and skips writing when an existing file already loads to equal properties.
 */
package de.dalsano.datafiles.handler;

import com.google.common.collect.Lists;

import de.dalsano.datafiles.datamap.IDataMap;
import de.dalsano.datafiles.store.DataMapStoreTools;
import de.dalsano.datafiles.store.IDataMapStore;
import de.dalsano.datafiles.store.MemoryDataMapStore;
import de.dalsano.datafiles.store.PropertiesDataMapStore;
import de.dalsano.datafiles.util.JavaProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Base class for {@link Properties} files.
 * 
 * 
 */
public abstract class AbstractPropertiesDataFileHandler implements IDataFileHandler {

	private static final Logger log = LoggerFactory.getLogger(AbstractPropertiesDataFileHandler.class);

	/**
	 * Matches on the file name suffix and asks the subclass for its extension on every call.
	 */
	private final FileFilter fileFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			return pathname.getName().endsWith(getExtension());
		}
	};

	@Override
	public abstract String getExtension();

	@Override
	public IDataMapStore read(File f) throws IOException {
		/*
		 * strategy: read in java.util.Properties and convert to a DataMapStore
		 */
		Properties props = loadFromFile(f);

		// The adapter decodes each stored string into a typed value when getValue is called.
		PropertiesDataMapStore pStore = new PropertiesDataMapStore(props);
		IDataMapStore dataMapStore = new MemoryDataMapStore();

		// conversion
		for (String key : pStore.getKeys()) {
			Object valueObject = pStore.getValue(key);
			dataMapStore.setValue(key, valueObject);
		}

		log.trace("Read " + props.size() + " entries from " + f.getAbsolutePath() + "\n  map.keys="
				+ dataMapStore.getKeys());

		// add the source file to the set of source files
		dataMapStore.setValue(IDataMap.KEY_SOURCES, Lists.newArrayList(f.getAbsolutePath()));

		return dataMapStore;
	}

	private Properties loadFromFile(File f) throws IOException {
		Properties props = new Properties();
		// FileUtils.openInputStream throws an IOException for a missing file, a directory or an
		// unreadable file.
		InputStream in = FileUtils.openInputStream(f);
		load(props, in);
		in.close();
		return props;
	}

	@Override
	public FileFilter getFileFilter() {
		return this.fileFilter;
	}

	protected abstract void load(Properties props, InputStream in) throws IOException;

	protected abstract void store(Properties props, OutputStream out) throws IOException;

	@Override
	public void write(IDataMapStore dataMapStore, File f) throws IOException {
		Properties javaUtilProperties = new Properties();
		PropertiesDataMapStore propertiesDataMapStore = new PropertiesDataMapStore(javaUtilProperties);
		// Values are encoded inside PropertiesDataMapStore.setValue, so the comparison below uses
		// the same string form that would be written.
		DataMapStoreTools.copy(dataMapStore, propertiesDataMapStore);

		/*
		 * don't write file if there already is a file AND its content is
		 * equivalent (avoids triggering false changes)
		 */
		if (f.exists()) {
			Properties existingProperties = loadFromFile(f);
			// Parsed properties are compared rather than file bytes, so the date in the header
			// comment plays no part in deciding whether the file changed.
			if (JavaProperties.equals(existingProperties, javaUtilProperties)) {
				// don't write
				log.debug("Avoid writing unchanged properties to " + f.getAbsolutePath());
				return;
			}
		}

		// FileUtils.openOutputStream creates missing parent directories before opening the file.
		OutputStream out = FileUtils.openOutputStream(f);
		store(javaUtilProperties, out);
		out.close();
	}
}

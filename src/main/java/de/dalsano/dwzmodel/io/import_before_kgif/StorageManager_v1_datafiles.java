/*
 * Opens and saves a base as a directory of data files through a DataFileSource, whose directory
 * comes from the shared environment config. Opening loads into the base's own item set, adds
 * built-ins, waits for the sources to stop and migrates the schema. Saving writes the item set
 * back to the directory.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.IFileFormat;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.ksource.KSources;
import de.dalsano.ksource.impl.itemtxt.ConfParamsSourceDataFiles;
import de.dalsano.ksource.impl.itemtxt.DataFileSource;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;

import java.io.File;
import java.io.IOException;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;

class StorageManager_v1_datafiles implements IStorageManger {

	@Override
	public boolean saveAs(IMyBase base, File file, String format, IoProgressReporter iop) throws IOException {

		IConfig conf = Env.get().conf();
		DataFileSource ds = new DataFileSource();
		// The target directory is configured before init, the same order that open uses.
		ConfParamsSourceDataFiles.configureRequired(conf, file);
		ds.init(base.itemSet());
		ds.writeBackToSource(base.itemSet());
		// Both methods return true unless an exception is thrown.
		return true;
	}

	@Override
	public boolean open(File file, IMyBase base, IoProgressReporter iop) throws IOException {
		// Assertions only; when they are disabled a missing or non-directory path is not checked
		// at this point.
		assert file.isDirectory();
		assert file.exists();
		IConfig conf = Env.get().conf();
		DataFileSource ds = new DataFileSource();
		ConfParamsSourceDataFiles.configureRequired(conf, file);
		ds.init(base.itemSet());
		ds.addBuiltIns(base.itemSet());
		ds.start();
		KSources.waitUntilAllStopped();
		SchemaMigration_v100_v112.doSchemaMigration(base.itemSet());
		return true;
	}

	@Override
	public IFileFormat getFileFormat() {
		return DwzFileFormats.DATAFILES;
	}

}

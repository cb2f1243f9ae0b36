/*
 * Imports a directory of data files into a KGIF entity handler by loading it into a fresh item set
 * and then writing that set out. The stream source only names a placeholder file inside the
 * directory, and the directory is handed to a DataFileSource through the shared environment
 * config. Loading, adding built-ins, waiting for the sources to stop and migrating the schema run
 * in that order before the set is written with wiki support.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.impl.AbstractImporterToEntityHandler;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.export_to_x.KgifItemSetWriteWithWiki;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.xydra.ItemSetXy;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;
import de.dalsano.ksource.KSources;
import de.dalsano.ksource.impl.itemtxt.ConfParamsSourceDataFiles;
import de.dalsano.ksource.impl.itemtxt.DataFileSource;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;

import java.io.File;
import java.io.IOException;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;

public class DataFilesImporter extends AbstractImporterToEntityHandler implements IKgifStreamImporter {

	/** Placeholder file name inside the data files directory; its parent is the directory that is read */
	public static final String MAGIC_FAKE_FILENAME = "DATAFILES";

	@Override
	public FileFormat getFileFormat() {
		return DwzFileFormats.DATAFILES;
	}

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {
		// These checks run only when assertions are enabled; otherwise a source name without a
		// parent directory is not caught here.
		assert source.getSourceName().endsWith(MAGIC_FAKE_FILENAME);
		File sourceFile = new File(source.getSourceName());
		File srcDir = sourceFile.getParentFile();
		assert srcDir.exists();
		assert srcDir.isDirectory();

		EventBus eventBus = MyBaseImpl.createEventBus();
		IItemSet itemSet = ItemSetXy.createWithoutInference(eventBus);

		IConfig conf = Env.get().conf();
		DataFileSource ds = new DataFileSource();
		// The directory is registered in the shared config before the source is initialised and
		// started, so the source is set up for srcDir when it runs.
		ConfParamsSourceDataFiles.configureRequired(conf, srcDir);
		ds.init(itemSet);
		ds.addBuiltIns(itemSet);
		ds.start();
		// Blocks until the sources report stopped, so the migration and the KGIF write see the
		// item set after loading has finished.
		KSources.waitUntilAllStopped();
		SchemaMigration_v100_v112.doSchemaMigration(itemSet);

		KgifItemSetWrite kisw = new KgifItemSetWriteWithWiki();
		// The importer's simple class name is passed to the writer along with the target handler.
		kisw.writeKGIF(itemSet, entityHandler, DataFilesImporter.class.getSimpleName(), true);

	}

	@Override
	public String getLabel() {
		return "Datafiles Importer";
	}

}

/*
 * Imports an XStream items.xml stream into a KGIF entity handler. It reuses the XStream setup and
 * entity classes of the v2 storage manager to read an EntityList, then rebuilds each entity as an
 * object in the model of a fresh item set. It then migrates the schema and writes the set to the
 * handler. All of this happens while the reader is open, and the reader is closed afterwards even
 * if a step fails.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.impl.AbstractImporterToEntityHandler;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.google.web.bindery.event.shared.EventBus;
import com.thoughtworks.xstream.XStream;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.export_to_x.KgifItemSetWriteWithWiki;
import de.dalsano.dwzmodel.io.import_before_kgif.StorageManager_v2_xstream.Entity;
import de.dalsano.dwzmodel.io.import_before_kgif.StorageManager_v2_xstream.EntityList;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.xydra.ItemSetXy;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;

import java.io.IOException;
import java.io.Reader;

import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;

public class XStreamImporter extends AbstractImporterToEntityHandler implements IKgifStreamImporter {

	@Override
	public FileFormat getFileFormat() {
		return DwzFileFormats.XSTREAM_XML;
	}

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {
		// The source-name check runs only when assertions are enabled.
		assert source.getSourceName().endsWith("items.xml");
		try (Reader reader = source.getReader();) {
			// Using the shared configuration means the same type permissions, aliases and value
			// converters apply as when the file was saved.
			XStream xstream = StorageManager_v2_xstream.xstream();
			EntityList entityList = (EntityList) xstream.fromXML(reader);
			assert entityList.version.equals("v2");

			EventBus eventBus = MyBaseImpl.createEventBus();
			IItemSet itemSetXy = ItemSetXy.createWithoutInference(eventBus);
			// A fresh item set per call, so entities from earlier imports do not carry over.
			XWritableModel writableXModel = itemSetXy.getXModel();
			for (Entity entity : entityList.objects) {
				XWritableObject xo = writableXModel.createObject(entity.getId());
				entity.copyDataTo(xo);
			}
			// Migration must follow the copy loop so that it sees every entity.
			SchemaMigration_v100_v112.doSchemaMigration(itemSetXy);

			KgifItemSetWrite kisw = new KgifItemSetWriteWithWiki();
			kisw.writeKGIF(itemSetXy, entityHandler, DataFilesImporter.class.getSimpleName(), true);

		}

	}

	@Override
	public String getLabel() {
		return "XStream Importer";
	}

}

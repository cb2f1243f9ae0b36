/*
 * Imports a Xydra XML model read from a stream into a KGIF entity handler. The XML is parsed into
 * an XModel, installed into a fresh item set, migrated from the old schema, and then written to
 * the handler with wiki support, all while the reader is still open.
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
import de.dalsano.dwzmodel.io.persistence.XydraIO;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.xydra.ItemSetXy;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;

import java.io.IOException;
import java.io.Reader;

import org.xydra.core.model.XModel;

public class ItemsXmlImporter extends AbstractImporterToEntityHandler implements IKgifStreamImporter {

	@Override
	public FileFormat getFileFormat() {
		return DwzFileFormats.ITEMS_XML;
	}

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {
		// Try-with-resources closes the reader after the KGIF write, and also when parsing,
		// migration or writing throws.
		try (Reader reader = source.getReader();) {
			XModel xmodel = XydraIO.readXModelFromXmlXydra(reader, iop);
			EventBus eventBus = MyBaseImpl.createEventBus();
			IItemSet itemSetXy = ItemSetXy.createWithoutInference(eventBus);
			// The parsed model replaces the content of the newly created item set; the four flags
			// are passed straight through to setXModel.
			itemSetXy.setXModel(xmodel, true, true, true, true);

			// Migration runs before writing, so the handler receives entities in the migrated
			// schema.
			SchemaMigration_v100_v112.doSchemaMigration(itemSetXy);
			KgifItemSetWrite kisw = new KgifItemSetWriteWithWiki();
			kisw.writeKGIF(itemSetXy, entityHandler, ItemsXmlImporter.class.getSimpleName(), true);

		}

	}

	@Override
	public String getLabel() {
		return "Xydra-based Items.xml Importer";
	}

}

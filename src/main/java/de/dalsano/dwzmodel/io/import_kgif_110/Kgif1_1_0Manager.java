/*
 * Moves KGIF 1.1.0 data between streams and the item model. readKgif1_1_0_fromSourceToItemSet
 * feeds a source through KgifEntityHandlerDwz into an item set, registers the header's namespaces
 * and returns the items whose content still needs wiki parsing.
 * readValidSortedKgif1_1_0fromSourceIntoMyBase runs that read against a MyBase's item set and only
 * then hands the collected items to DwzModel.parseWikiContent, so parsing starts after every item
 * exists. sortByChangeDate reads a source into a fresh in-memory item set and writes it out again
 * with KgifItemSetWriteWithWiki, while createRepairTransformer builds a separate repairing stream
 * transformer.
 */
package de.dalsano.dwzmodel.io.import_kgif_110;

import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.KgifRepairJob;
import com.valtevex.kgif.io.common.impl.AutorepairTransformer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.read.KgifReads;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;
import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.io.ImportResult;
import de.dalsano.dwzmodel.io.export_to_x.KgifItemSetWriteWithWiki;
import de.dalsano.dwzmodel.io.util.DwzProgressUtils;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IItemSource;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.xydra.ItemSetXy;
import de.dalsano.kgif.impl.itemset.KgifEntityHandler;
import de.dalsano.kgif.impl.itemset.KgifItemset;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseImpl;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Convenience facade methods to deal with KGIF 1.1.0, especially importing and
 * exporting.
 */
public class Kgif1_1_0Manager {

	private static final Logger log = LoggerFactory.getLogger(Kgif1_1_0Manager.class);

	/**
	 * Read KGIF 1.1.0, create ItemsWithContent and MyBase Meta entries.
	 *
	 * @param itemSet
	 *            the target to fill with model and ontology data
	 * @return import result holding the items that have wiki content and need
	 *         to be parsed in a post-processing step
	 * @throws IOException
	 *             if valid KGIF 1.1.0 data could not be read
	 */
	public static ImportResult readKgif1_1_0_fromSourceToItemSet(final IStreamSource kgif1_1_0source, final IItemSet itemSet,
			final IoProgressReporter iop) throws IOException {

		iop.reportProgress("Reading KGIF 1.1.0 format");
		ImportResult importResult = new ImportResult();

		// progress reporter for non-critical tasks
		IStreamProcessProgressReporter sppr = DwzProgressUtils.createNewStreamProgressReporter(iop);
		// The outer try also encloses the automatic close of the handler, so a
		// KgifReadWriteException from reading or from closing is reported and turned into an
		// IOException.
		try {
			try (KgifEntityHandlerDwz keh = new KgifEntityHandlerDwz(itemSet)) {

				// Reading drives the handler's callbacks, which fill itemSet; the header and the
				// items to parse are only available once this returns.
				KgifItemset.readKgif(kgif1_1_0source, keh, sppr);

				Header header = keh.getHeader();
				// A missing header is only logged: the items stay in the set and the result still
				// counts as successful, just without namespaces.
				if (header == null) {
					log.warn("Found no mandatory header in KGIF file -- could not import name-spaces");
				} else {
					Metadata fileMetadata = header.getMetadata();
					String sourceFileName = KgifReads.getMetadataAttribute(fileMetadata, "sourceFilename");
					log.info("Loaded KGIF with initial source file '" + sourceFileName + "'");
					Map<String, String> nsMap = KgifEntityHandler.getNamespaceMap(header);
					for (Map.Entry<String, String> namespace : nsMap.entrySet()) {
						// Each key/value pair of the header's namespace map is registered on the
						// target item set.
						ItemSets.registerNamespace(itemSet, namespace.getKey(), namespace.getValue());
					}
				}

				importResult.itemsWithWikiContent = keh.getItemsToBeParsed();
				importResult.success = true;
				return importResult;
			}
		} catch (KgifReadWriteException e) {
			log.warn("Failed to parse ", e);
			// The progress reporter gets both the message and the exception before the wrapped
			// IOException is thrown, so callers only need to handle IOException.
			iop.reportProgress("Could not read as KGIF 1.1.0. Problem: " + e.getMessage());
			iop.reportException(e);
			throw new IOException(e);
		}

	}

	public static IStreamTransformer createRepairTransformer() {
		KgifRepairJob repairJob = new KgifRepairJob();
		// The repair job fills in missing node labels and forces the output to be valid XML 1.0.
		repairJob.setCreateMissingNodeLabels(true);
		repairJob.setEnforceValidXML10(true);
		return new AutorepairTransformer(repairJob);
	}

	public static void sortByChangeDate(final IStreamSource source, final IStreamSink sink, final IoProgressReporter iop)
			throws IOException {
		iop.reportProgress("Sorting KGIF file by entity change date ...");
		try {

			EventBus eventBus = MyBaseImpl.createEventBus();
			// A separate event bus and an item set without inference hold the whole file in
			// memory; no MyBase is involved and wiki content is not parsed here.
			IItemSet itemSet = ItemSetXy.createWithoutInference(eventBus);

			// read
			readKgif1_1_0_fromSourceToItemSet(source, itemSet, iop);

			// write
			iop.reportProgress("Sorting and Writing ...");
			// The sink is opened only after the read has finished, so a failed read never opens
			// it.
			Writer writer = sink.openWriter();
			WritingEntityHandler weh = new WritingEntityHandler(writer);
			KgifItemSetWriteWithWiki kisw = new KgifItemSetWriteWithWiki();
			// The class name plus a fixed suffix, ending in Kgif1_1_0Manager-createSortedFile, is
			// passed to the writer as the file-creation string.
			String fileCreationHeaderString = Kgif1_1_0Manager.class.getName() + "-createSortedFile";
			kisw.writeKGIF(itemSet, weh, fileCreationHeaderString);
			weh.close();
			writer.close();

		} catch (IOException e) {
			// Rewrapping adds the source and sink names; read failures were already reported to
			// the progress reporter before they reach here.
			throw new IOException(
					"While streaming from " + source.getSourceName() + " to " + sink.getSinkName(), e);
		}
	}

	/**
	 * Read valid KGIF 1.1.0, create items and parse wikis.
	 *
	 * @return the import result
	 * @throws IOException
	 *             if the source could not be read
	 */
	public static ImportResult readValidSortedKgif1_1_0fromSourceIntoMyBase(final IStreamSource source, final IMyBase myBase,
			IoProgressReporter iop) throws IOException {
		try {
			ImportResult importResult = readKgif1_1_0_fromSourceToItemSet(source, myBase.itemSet(), iop);
			if (importResult.success) {
				// The anonymous IItemSource wraps the collected set directly, so items() and
				// itemCount() both read that same set.
				DwzModel.parseWikiContent(new IItemSource() {

					@Override
					public Iterator<IItem> items() {
						return importResult.itemsWithWikiContent.iterator();
					}

					@Override
					public long itemCount() {
						return importResult.itemsWithWikiContent.size();
					}
				}, myBase, iop);
			}
			return importResult;
		} catch (IOException e1) {
			// The exception is logged with the source name and rethrown unchanged.
			log.warn("Failed to parse " + source.getSourceName(), e1);
			throw e1;
		}
	}

}

/*
 * Reads KGIF 1.1.0 input either into an item set or into any entity handler, passing events
 * through a validating handler, and turns node metadata into change data. Reading requires that
 * ids are only used together with entities, but node labels are optional.
 */
package de.dalsano.kgif.impl.itemset;

import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.util.KgifNIO;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.KgifValidationJob;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.ioutils.YEntityHandler;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.read.KgifReads;
import com.valtevex.kgif.v1_1_0.read.ValidatingEntityHandler;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.fact.impl.ChangeDataImpl;
import de.dalsano.itemset.IItemSet;

import java.io.IOException;

public class KgifItemset {

	/**
	 * Builds a KgifEntityHandler over the item set and delegates to the handler-based overload, so
	 * the entities read are handed to that handler.
	 */
	public static void readKgif(IStreamSource source, IItemSet itemSet, IStreamProcessProgressReporter progress) throws KgifReadWriteException, IOException {
		KgifEntityHandler keh = new KgifEntityHandler(itemSet);
		readKgif(source, keh, progress);
	}

	public static void readKgif(IStreamSource source, IEntityHandler entityHandler, IStreamProcessProgressReporter progress)
			throws KgifReadWriteException, IOException {

		// no header processing for now

		KgifValidationJob job = new KgifValidationJob();
		// node labels are optional when reading
		job.setRequireNodeLabels(false);
		job.setRequireUseOnlyIdsWithEntities(true);

		// The validator is set to raise exceptions on problems, and events reach the given handler
		// through the YEntityHandler built from both handlers.
		ValidatingEntityHandler veh = new ValidatingEntityHandler(job);
		veh.setThrowExceptions(true);
		YEntityHandler yeh = new YEntityHandler(veh, entityHandler);

		KgifNIO.readKgif1_1_0(source, yeh, progress);

	}

	/**
	 * Starts from defaults created now with a fixed source, and returns them unchanged when
	 * metadata is null. Otherwise each of the four attributes is read from the metadata and falls
	 * back to the default's value, so a missing creator or source keeps the default one.
	 */
	public static IChangeData toChangeData(Metadata metadata) {
		IChangeData changeDataDefaults = ChangeDatas.createWithCreationDate_Now("readKgif", "KgifMapper.onNode");
		IChangeData changeData;
		if (metadata == null) {
			changeData = changeDataDefaults;
		} else {

			String lastModifiedStr = KgifReads.getAttributeValue(metadata, VocabularyCModel.ATTRIBUTE_LAST_MODIFIED.toString(), changeDataDefaults
					.getLastModifiedUTC() + "");
			String creationSource = KgifReads.getAttributeValue(metadata, VocabularyCModel.ATTRIBUTE_CREATION_SOURCE.toString(), changeDataDefaults
					.getCreationSource());
			String creationDateStr = KgifReads.getAttributeValue(metadata, VocabularyCModel.ATTRIBUTE_CREATION_DATE.toString(), changeDataDefaults
					.getCreationDateUTC()
					+ "");
			String createdBy = KgifReads.getAttributeValue(metadata, VocabularyCModel.ATTRIBUTE_CREATED_BY.toString(), changeDataDefaults.getCreatedBy());

			ChangeDataImpl changeDataDefined = new ChangeDataImpl(createdBy, creationSource);
			// Both dates must parse as longs or a NumberFormatException is thrown. A value of 0 or
			// less, such as a stored lastModified of "0", is not set, leaving whatever
			// ChangeDataImpl starts with.
			long lastModified = Long.parseLong(lastModifiedStr);
			if (lastModified > 0)
				changeDataDefined.setLastModifiedUTC(lastModified);
			long creationDate = Long.parseLong(creationDateStr);
			if (creationDate > 0)
				changeDataDefined.setCreationDateUTC(creationDate);

			changeData = changeDataDefined;
		}
		return changeData;
	}

}

package de.dalsano.ksource.impl.itemtxt;

import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.names.IdManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;

/**
 * De-/serialise large fields of items into external files
 * 'itemId.propertyKey.extension'
 * 
 */
public class ExternalFileFormat {

	/**
	 * Reads the contents of a file directly to a property of that name. Assumes
	 * the '.'-separated file name parts[] [0] and [1] correspond to the itemId
	 * and property key, and the value of the property is just set to the
	 * contents of this file.
	 * 
	 * @param f
	 * @param myBase
	 * @throws IOException
	 */
	protected static void tryToReadAsHelperFileToMyBase(File f, DataFileFormat.IWriteMyBase myBase) throws IOException {
		// we don't know at this point if we want to read the helper files as a
		// string, blob or some other format
		String[] parts = f.getName().split("[.]");
		if (parts.length != 3) {
			DataFileSourceItem.log
					.trace("Skipping file '" + f.getAbsolutePath() + "' which has the wrong file name syntax. Looking for foo.bar.baz as itemId.propId.extension");
			return;
		}

		try {
			XId itemId = IdManager.toFastRawId(parts[0]);
			String propKey = parts[1];
			// The middle part is a property key and goes through the key-to-id mapping, matching
			// toPropertyKey used when writing.
			XId propId = DataFileFormat.extractPropertyId(propKey);

			IItem item = myBase.getItemById(itemId);
			if (item == null) {
				DataFileSourceItem.log.warn("Could not find item with id '" + itemId + "', ignoring file '" + f.getAbsolutePath() + "'");
				return;
			}

			// TODO could query the facets/sources here, and then read the file
			// according to its expected format.

			String extension = parts[2];
			if (extension.equals("txt")) {
				String str = FileUtils.readFileToString(f, "utf-8");
				item.setAttribute(propId, XV.toValue(str));
			} else {
				byte[] bytes = FileUtils.readFileToByteArray(f);
				item.setAttribute(propId, XV.toValue(bytes));
			}
		} catch (IllegalArgumentException e) {
			DataFileSourceItem.log.warn("Could not create XIds from file name parts of file '" + f.getAbsolutePath() + "'. Skipping file.");
			return;
		}

	}

	/**
	 * Write a special property value to a fitting helper file with extension
	 * 
	 * @param dir
	 * @param itemId
	 * @param propId
	 * @param value
	 * @param extension
	 * @throws IOException
	 */
	static void writeSpecialPropertyValueToFile(File dir, XId itemId, XId propId, XValue value, String extension) throws IOException {
		String propertyKey = DataFileFormat.toPropertyKey(propId);
		// Produces "<itemId>.<propertyKey>.<extension>", the layout the readers split on dots.
		File f = new File(dir, itemId + "." + propertyKey + "." + extension);
		// Text goes out as UTF-8 to match the readers; other extensions are written as raw binary.
		if (extension.equals("txt")) {
			String data = XV.toString(value);
			FileUtils.writeStringToFile(f, data, "utf-8");
		} else {
			byte[] data = XV.toBinary(value);
			FileUtils.writeByteArrayToFile(f, data);
		}
	}

}

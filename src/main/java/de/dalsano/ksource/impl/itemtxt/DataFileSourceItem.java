package de.dalsano.ksource.impl.itemtxt;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.files.FileTools;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.IFacet;
import de.dalsano.kfacet.KFacets;
import de.dalsano.ksource.ISource;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.ksource.KSources;
import de.dalsano.mybase.model.names.IdManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A source item backed by one "<id>.item.txt" file in the source root directory, plus optional
 * helper files "<id>.<propertyKey>.<extension>" that hold large property values.
 */
public class DataFileSourceItem implements ISourceItem {

	static final Logger log = LoggerFactory.getLogger(DataFileSourceItem.class);

	private final XId id;
	private final DataFileSource source;

	/**
	 * Property and relation items are only created when absent, with the id's string form as
	 * content; existing items are left untouched.
	 */
	private static DataFileFormat.ICreatePropertyAndRelations createPropertyAndRelations(final IItemSet myBase) {

		return new DataFileFormat.ICreatePropertyAndRelations() {

			@Override
			public void getOrCreatePropertyWithId(XId propId, IChangeData changeData) {
				IItem propItem = myBase.getItemById(propId);
				if (propItem == null) {
					ItemSets.getOrCreateItemWithStringContent(myBase, propId, propId.toString(), changeData);
				}
			}

			@Override
			public void getOrCreateRelationWithId(XId relId, IChangeData changeData) {
				IItem relItem = myBase.getItemById(relId);
				if (relItem == null) {
					ItemSets.getOrCreateItemWithStringContent(myBase, relId, relId.toString(), changeData);
				}
			}

		};
	}

	protected static boolean isItemHelperFile(File itemFile, File f) {
		String itemFileName = itemFile.getName();
		String helperPrefix = itemFileName.substring(0, itemFileName.length() - ItemFileHandler.EXTENSION.length());
		// Helper files share the "<id>." prefix of the item file name; item files, this one and
		// those of ids that start with "<id>.", are excluded.
		return f.getName().startsWith(helperPrefix) && !DataFileFormat.isItemFile(f);
	}

	static IItem readDataFromItemFileToMyBase(final File f, final XId id, final IItemSet myBase) throws IOException {
		IChangeData changeData = ChangeDatas.createFileChangeData(f);
		try {
			// Any failure, including assertion errors, is rethrown unchecked with the file path,
			// so callers lose the original exception type.
			return DataFileFormat.readDataFromItemFileToMyBase(f, id, createPropertyAndRelations(myBase), writeMyBase(myBase),
					changeData);
		} catch (Exception | AssertionError e) {
			// add file name to exception
			throw new RuntimeException("failed while parsing " + f.getAbsolutePath(), e);
		}
	}

	public static XId toId(File itemFile) {
		assert itemFile.getName().endsWith(ItemFileHandler.EXTENSION);
		// trim ".item.txt"
		String idStr = itemFile.getName().substring(0, itemFile.getName().length() - ".".length() - ItemFileHandler.EXTENSION.length());
		XId id = IdManager.toFastRawId(idStr);
		return id;
	}

	public static DataFileFormat.IWriteMyBase writeMyBase(final IItemSet myBase) {
		return new DataFileFormat.IWriteMyBase() {

			@Override
			public IItem getItemById(XId id) {
				return myBase.getItemById(id);
			}

			@Override
			public IItem getOrCreateItemWithId(XId id, String content, IChangeData changeData) {
				return ItemSets.getOrCreateItemWithStringContent(myBase, id, content, changeData);
			}

		};
	}

	public DataFileSourceItem(DataFileSource source, File f) {
		super();
		assert source != null;
		this.source = source;
		this.id = toId(f);
	}

	public DataFileSourceItem(DataFileSource source, XId id) {
		super();
		assert source != null;
		this.source = source;
		this.id = id;
	}

	/**
	 * @param propId
	 * @return the external file extension registered for the property by any
	 *         KSource or KFacet, or null if none
	 * @throws IOException
	 */
	private static String getExternalFormat(XId propId) throws IOException {
		for (ISource source : KSources.sources()) {
			for (Map.Entry<XId, String> entry : source.shouldPersistInExternalFile().entrySet()) {
				if (entry.getKey().equals(propId)) {
					return entry.getValue();
				}
			}
		}
		for (IFacet facet : KFacets.facets()) {
			for (Map.Entry<XId, String> entry : facet.shouldPersistInExternalFile().entrySet()) {
				if (entry.getKey().equals(propId)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	public XId getId() {
		return this.id;
	}

	public File getItemFile() {
		assert source != null;
		assert source.getRootDir() != null;
		File f = new File(source.getRootDir(), getLocalStringId() + "." + ItemFileHandler.EXTENSION);
		return f;
	}

	@Override
	public String getLocalStringId() {
		return id.toString();
	}

	/**
	 * @return the set of attributes (properties) handled in a larger (non-
	 *         .item.txt) text-file among all KFacets and KSources
	 * @throws IOException
	 */
	private static Set<XId> propertiesHandledExternally() throws IOException {
		Set<XId> result = new HashSet<XId>();
		for (ISource source : KSources.sources()) {
			result.addAll(source.shouldPersistInExternalFile().keySet());
		}
		for (IFacet facet : KFacets.facets()) {
			result.addAll(facet.shouldPersistInExternalFile().keySet());
		}
		return result;
	}

	/**
	 * Parse the source-specific format and write the data in to the 'myBase'
	 * 
	 * @param itemSet
	 * @throws IOException
	 */
	@Override
	public void readDataToMyBase(IItemSet itemSet) throws IOException {
		File f = getItemFile();
		assert f.exists() : "" + f.getAbsolutePath();
		assert f.isFile();
		IItem item = readDataFromItemFileToMyBase(f, getId(), itemSet);

		// read external helper files too and write their data as value of the
		// relevant attributes of the item
		FileTools.process(source.getRootDir(), new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return isItemHelperFile(getItemFile(), pathname);
			}
		}, new FileTools.IFileProcessor() {
			@Override
			public void process(File f) throws IOException {
				readHelperFile(f, item);
			}
		}, null, true);
	}

	/**
	 * Read the contents of 'f' into item, using the attribute as field name
	 * 
	 * @param f
	 * @param item
	 * @throws IOException
	 */
	protected void readHelperFile(File f, IItem item) throws IOException {
		// we don't know at this point if we want to read the helper files as a
		// string, blob or some other format
		String[] parts = f.getName().split("[.]");
		assert parts.length == 3 : "itemId.propertyId.extension";
		XId propId = IdManager.toFastRawId(parts[1]);

		// TODO could query the facets/sources here, and then read the file
		// according to its expected format.

		String extension = parts[2];
		// Only the "txt" extension is read as UTF-8 text; every other extension becomes a binary
		// value.
		if (extension.equals("txt")) {
			String str = FileUtils.readFileToString(f, "utf-8");
			item.setAttribute(propId, XV.toValue(str));
		} else {
			byte[] bytes = FileUtils.readFileToByteArray(f);
			item.setAttribute(propId, XV.toValue(bytes));
		}
	}

	@Override
	public void writeBackToSource(IItemSet itemSet) throws IOException, UnsupportedOperationException {

		// write item-txt
		DataFileFormat.write(writeMyBase(itemSet), getId(), propertiesHandledExternally(), getItemFile());

		XId itemId = getId();
		IItem item = itemSet.getItemById(itemId);
		assert item != null;

		// for each large property of item we want to store in an external
		// helper file, store it in such a file
		for (XId propId : propertiesHandledExternally()) {
			XValue value = item.getAttribute(propId);
			String format = getExternalFormat(propId);
			ExternalFileFormat.writeSpecialPropertyValueToFile(source.getRootDir(), itemId, propId, value, format);
		}
	}

}

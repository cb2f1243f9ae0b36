/*
 * Converts between items and the key/value data maps kept in item files. For reading,
 * readDataFromItemFileToMyBase parses a file into a data map, takes the item content from a
 * content key and gets or creates the item; copyDataMapToItemAndCreatePropAndRelItems then turns
 * property_ keys into attributes or relations and relation_ keys into relations. The two callback
 * interfaces create property and relation definitions and missing target items. For writing, write
 * builds a new in-memory map with an id entry, one property key per attribute and one relation key
 * per relation, then writes it through ItemFileHandler.
 */
package de.dalsano.ksource.impl.itemtxt;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.datafiles.datamap.IDataMap;
import de.dalsano.datafiles.datamap.MemoryDataMap;
import de.dalsano.datafiles.store.IDataMapStore;
import de.dalsano.datafiles.util.DataFiles;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.model.io.VocabularyMyBase_v100;
import de.dalsano.mybase.model.names.IdManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class DataFileFormat {

    /**
     * Attribute "title" is stored under the key "property_title"; relation keys work the same way
     * with the prefix below.
     */
    private static final String FILE_PROPERTY_PREFIX = "property_";

    private static final String FILE_RELATION_PREFIX = "relation_";

    /**
     * write stores the item id under this key, but reading skips it because the caller passes the
     * id in.
     */
    private static final String ID = "id";

    /**
     * Content keys for two layouts: the v1 key is used when it holds a value, otherwise the v2
     * value key, checked against the v2 type key.
     */
    static private final String KEY_CONTENT_v1 = toPropertyKey(VocabularyMyBase_v100.PROPERTY_CONTENT);
    static private final String KEY_CONTENT_VALUE_v2 = toPropertyKey(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE);
    static private final String KEY_CONTENT_TYPE_v2 = toPropertyKey(VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);

    private static final Logger log = LoggerFactory.getLogger(DataFileFormat.class);

    static void copyDataMapToItemAndCreatePropAndRelItems(IWriteMyBase writeMyBase,
            ICreatePropertyAndRelations createPropertyAndRelations, IItem item, IDataMap dm,
            IChangeData changeData) {
        // copy content of file to item
        for(String key : dm.getKeys()) {
            // The id entry carries no attribute.
            if(key.equals(ID)) {
                // ignore
            } else {
                IDataMap.Type dataMapValueType = dm.getType(key);
                // Keys with neither prefix match no branch and are ignored.
                if(isPropertyKey(key)) {

                    XId propId = extractPropertyId(key);
                    // The property definition is ensured before any value is set, whatever the
                    // value type.
                    createPropertyAndRelations.getOrCreatePropertyWithId(propId, changeData);

                    switch(dataMapValueType) {
                    case String:
                        String stringValue = dm.getString(key);
                        item.setAttribute(propId, XV.toValue(stringValue));
                        break;
                    case Boolean:
                        item.setAttribute(propId, XV.toValue(dm.getBoolean(key).booleanValue()));
                        break;
                    case Long:
                        item.setAttribute(propId, XV.toValue(dm.getLong(key).longValue()));
                        break;
                    // A string set under a property key becomes one relation per entry, with the
                    // property id as the relation. Unlike relation keys, empty entries are not
                    // skipped here and missing targets are not created.
                    case StringSet:
                        // treat as relation
                        Set<String> strSet = dm.getStringSet(key);
                        for(String str : strSet) {
                            XId o;
                            try {
                                o = IdManager.toFastRawId(str);
                                ItemSets.addRelated(item.itemSet(), item.getId(), propId, o, changeData);
                            } catch(IllegalArgumentException e) {
                                // Logs the item, key and whole map, then rethrows, so the
                                // remaining keys of this map are not copied.
                                log.error("Could not create id from '" + str + "' " + helpfulText(item, dm, key));
                                throw e;
                            }
                        }
                        break;
                    default:
                        // Any other value type throws AssertionError. It is an Error, so the catch
                        // of Exception in readDataFromItemFileToMyBase does not log it.
                        throw new AssertionError("Unhandled type '" + dataMapValueType
                                + "' as property. " + helpfulText(item, dm, key));
                    }

                } else if(isRelationKey(key)) {

                    XId relId = extractRelationId(key);
                    createPropertyAndRelations.getOrCreateRelationWithId(relId, changeData);

                    // Only string sets are accepted as relations; any other type throws
                    // IllegalArgumentException.
                    switch(dataMapValueType) {
                    case StringSet:
                        Set<String> strSet = dm.getStringSet(key);
                        for(String targetIdStr : strSet) {
                            // Empty target ids are skipped with a warning instead of failing the
                            // whole file.
                            if(targetIdStr.length() == 0) {
                                log.warn("Found an empty id (" + item.getId() + "," + key + ",EMPTY)");
                            } else {
                                try {
                                    XId targetId = IdManager.toFastRawId(targetIdStr);
                                    IItem targetItem = writeMyBase.getItemById(targetId);
                                    // A missing target item is created with the decoded id string
                                    // as its content, so the relation added below always points to
                                    // an existing item.
                                    if(targetItem == null) {
                                        String idDecoded = XidCodec.decode(targetIdStr);
                                        writeMyBase.getOrCreateItemWithId(targetId, idDecoded, changeData);
                                    }
                                    ItemSets.addRelated(item.itemSet(), item.getId(), relId, targetId, changeData);
                                } catch(IllegalArgumentException e) {
                                    log.error("Could not create id from '" + targetIdStr + "' " + helpfulText(item, dm, key));
                                    throw e;
                                }
                            }
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Cannot interpret type "
                                + dataMapValueType + " as a relation. " + helpfulText(item, dm, key));
                    }

                }
                // other keys are ignored

            }
        }
    }

    /**
     * Strips the prefix and turns the rest into a raw id; "property_title" yields the id built
     * from "title".
     */
    public static XId extractPropertyId(String key) {
        assert isPropertyKey(key) : "key='" + key + "' could not extract property";
        String propIdString = key.substring(FILE_PROPERTY_PREFIX.length());
        XId propId = IdManager.toFastRawId(propIdString);
        return propId;
    }

    private static XId extractRelationId(String key) {
        assert isRelationKey(key);
        String relIdString = key.substring(FILE_RELATION_PREFIX.length());
        XId relId = IdManager.toFastRawId(relIdString);
        return relId;
    }

    private static String helpfulText(IItem item, IDataMap dm, String key) {
        return new StringBuilder().append("Was parsing datamap of item='").append(item.getId())
                .append("'. ").append(" Problem with key='").append(key).append("'. ")
                .append("DataMap = ").append(dm).toString();
    }

    private static boolean isPropertyKey(String key) {
        return key.startsWith(FILE_PROPERTY_PREFIX);
    }

    private static boolean isRelationKey(String key) {
        return key.startsWith(FILE_RELATION_PREFIX);
    }

    /**
     * @param f
     * @param id
     *            of the item that should be created from the file
     * @param writeMyBase
     * @param changeData
     * @throws IOException
     */
    static IItem readDataFromItemFileToMyBase(File f, XId id,
            ICreatePropertyAndRelations createPropertyAndRelations, IWriteMyBase writeMyBase,
            IChangeData changeData) throws IOException {
        // ItemFileHandler parses the file; an IOException from this read is not logged here.
        IDataMap dm = DataFiles.readFileIntoDataMap(f, new ItemFileHandler());
        // Any exception after parsing is logged with the file path and the map, then rethrown
        // unchanged.
        try {
            String content = getContentString(dm);
            IItem item = writeMyBase.getOrCreateItemWithId(id, content, changeData);
            copyDataMapToItemAndCreatePropAndRelItems(writeMyBase, createPropertyAndRelations, item, dm, changeData);
            return item;
        } catch(Exception e) {
            log.warn("Problem in " + f.getAbsolutePath() + " with dataMap=" + dm.toString(), e);
            throw e;
        }
    }

    /**
     * Returns the v1 content string if present, else the v2 value; null when neither key holds a
     * string. When a v2 value is used, an assertion accepts only the plain-text and string content
     * types.
     */
    private static String getContentString(IDataMap dm) {
        // backwards compat
        String content = dm.getString(KEY_CONTENT_v1);

        if(content == null) {

            /*
             * not yet migrated, fallback
             */
            content = dm.getString(KEY_CONTENT_VALUE_v2);

            // assumption check whether it is actually a string or equivalent
            String contentType = dm.getString(KEY_CONTENT_TYPE_v2);
            assert content == null || contentType.equals("http://purl.org/NET/mediatypes/text/plain")
                    || contentType.equals("http://purl.org/net/xydra/datatypes#string") : "Unknown content-type '"
                    + contentType + "'";
        }
        return content;
    }

    /**
     * FILE_PROPERTY_PREFIX is a compile-time constant, so the static content-key fields above
     * already see the prefix when they call this.
     */
    static String toPropertyKey(XId id) {
        return FILE_PROPERTY_PREFIX + id;
    }

    private static String toRelationKey(XId id) {
        return FILE_RELATION_PREFIX + id;
    }

    /**
     * @param writeMyBase
     * @param itemId
     * @param handledExternally
     * @param targetFile
     * @throws IOException
     * @throws UnsupportedOperationException
     */
    public static void write(IWriteMyBase writeMyBase, XId itemId,
            Set<XId> handledExternally, File targetFile) throws IOException,
            UnsupportedOperationException {
        IItem item = writeMyBase.getItemById(itemId);
        // The item must already exist in writeMyBase; only an assertion checks this.
        assert item != null;

        // Each write starts from an empty map, so the file gets only what the item currently
        // holds.
        IDataMap dataMap = new MemoryDataMap();
        dataMap.setString(ID, item.getId().toString());

        Iterator<XId> propIt = item.attributes();
        while(propIt.hasNext()) {
            XId p = propIt.next();
            XValue value = item.getAttribute(p);

            // Attributes in handledExternally are left out of the item file.
            if(handledExternally.contains(p)) {
                continue;
            }

            // The value is converted to a plain Java object, and if the data map rejects it, the
            // failure is rethrown with the item, the attribute and the value in the message.
            Object javaValue = XV.toJava(value);
            String propertyKey = toPropertyKey(p);
            try {
                dataMap.setValue(propertyKey, javaValue);
            } catch(IllegalArgumentException e) {
                throw new RuntimeException("Could not parse " + item.getId() + "." + p + " = '"
                        + javaValue + "'", e);
            }
        }
        Iterator<XId> relIt = item.relations();
        while(relIt.hasNext()) {
            XId p = relIt.next();

            Iterator<XId> oIt = item.getRelatedBy(p);

            // Relation targets are stored as a set of id strings, so each target appears once.
            Set<String> set = Iterators.toSet(Iterators.transform(oIt, new ITransformer<XId, String>() {

                @Override
                public String transform(XId id) {
                    return id.toString();
                }
            }));
            String relKey = toRelationKey(p);
            dataMap.setValue(relKey, set);
        }

        ItemFileHandler ifh = new ItemFileHandler();
        IDataMapStore dms = dataMap.getStore();
        // File.lastModified gives 0 for a file that does not exist, so a new file never triggers
        // the warning. A file changed after the item's latest creation or change time is only
        // logged, then overwritten.
        long ageFile = targetFile.lastModified();
        long ageItem = ChangeDatas.getLastCreationOrModifiedDate(item.getChangeData());
        if(ageFile > ageItem) {
            log.warn("File '" + targetFile + "' was modified " + (ageFile - ageItem)
                    + " ms after item was loaded from it");
        }
        ifh.write(dms, targetFile);
    }

    /**
     * A file counts as an item file only by its name ending in the item file extension.
     */
    public static boolean isItemFile(File f) {
        return f.getName().endsWith(ItemFileHandler.EXTENSION);
    }

    /**
     * Callbacks that let the reader create property and relation definitions before it uses them.
     */
    public interface ICreatePropertyAndRelations {
        void getOrCreatePropertyWithId(XId id, IChangeData changeData);

        void getOrCreateRelationWithId(XId propertyId, IChangeData changeData);
    }

    /**
     * Access to the target item set: lookup, plus get-or-create with content for new items.
     */
    public interface IWriteMyBase {
        IItem getItemById(XId id);

        IItem getOrCreateItemWithId(XId id, String content, IChangeData changeData);
    }
}

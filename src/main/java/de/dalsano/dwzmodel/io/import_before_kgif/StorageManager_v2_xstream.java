/*
 * Saves and loads a base as one items.xml file inside a directory, using XStream to serialise a
 * flat EntityList. On save, each item and each statement becomes an Entity holding its id string
 * and a map from field id string to field value. Items are sorted lexicographically and statements
 * by id, so the output order stays stable. On open, the list is read back, each entity is
 * recreated as an object in the base's Xydra model, and the schema is migrated. The static
 * xstream() setup is shared with the stream importer, so both read the same format.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.IFileFormat;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.HasIdComparator;
import de.dalsano.itemset.impl.LexicographicItemComparator;
import de.dalsano.itemset.impl.xydra.ItemSetXy;
import de.dalsano.itemset.impl.xydra.ItemXy;
import de.dalsano.itemset.impl.xydra.StatementXy;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;
import de.dalsano.texthtml.text.Unicodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.RefId;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.base.value.impl.memory.MemoryLongValue;
import org.xydra.base.value.impl.memory.MemoryStringValue;
import org.xydra.index.iterator.Iterators;

public class StorageManager_v2_xstream implements IStorageManger {

	/**
	 * Root element of the XML; version defaults to v2, and open asserts that value after reading.
	 */
	public static class EntityList {
		String version = "v2";
		List<Entity> objects = new ArrayList<>();
	}

	/**
	 * One Xydra object, stored as its id string plus its field values keyed by field id string.
	 */
	public static class Entity {

		String idStr;

		public Entity(String idStr) {
			super();
			this.idStr = idStr;
		}

		/**
		 * A HashMap, so fields appear in the XML in hash order rather than the object's own field
		 * order.
		 */
		Map<String, XValue> values = new HashMap<>();

		public void copyDataFrom(XWritableObject xo) {
			for (XId fid : xo) {
				XWritableField field = xo.getField(fid);
				XValue value = field.getValue();
				values.put(fid.toString(), value);
			}
		}

		public XId getId() {
			return Base.toId(idStr);
		}

		/**
		 * Creates each stored field on the target object and sets its value, so copyDataFrom
		 * followed by copyDataTo reproduces the same field ids and values.
		 */
		public void copyDataTo(XWritableObject xo) {
			for (Map.Entry<String, XValue> e : values.entrySet()) {
				XId fid = Base.toId(e.getKey());
				XWritableField field = xo.createField(fid);
				field.setValue(e.getValue());
			}

		}

	}

	/**
	 * Writes a long value as decimal text; for example 42 is written as the element text 42 and
	 * read back with Long.parseLong, and non-numeric text throws NumberFormatException.
	 */
	public static class LongValueConverter implements SingleValueConverter {

		@Override
		public boolean canConvert(Class type) {
			return type.equals(MemoryLongValue.class);
		}

		@Override
		public String toString(Object value) {
			return "" + ((MemoryLongValue) value).contents();
		}

		@Override
		public Object fromString(String str) {
			return XV.toValue(Long.parseLong(str));
		}

	}

	/**
	 * Stores a string value as its raw contents, so the element text round-trips unchanged.
	 */
	public static class StringValueConverter implements SingleValueConverter {

		@Override
		public boolean canConvert(Class type) {
			return type.equals(MemoryStringValue.class);
		}

		@Override
		public String toString(Object value) {
			return ((MemoryStringValue) value).contents();
		}

		@Override
		public Object fromString(String str) {
			return XV.toValue(str);
		}

	}

	public static class IdConverter implements SingleValueConverter {

		@Override
		public boolean canConvert(Class type) {
			return type.equals(RefId.class);
		}

		@Override
		public String toString(Object value) {
			return ((XId) value).toString();
		}

		@Override
		public Object fromString(String str) {
			return Base.toId(str);
		}

	}

	/**
	 * Builds a new XStream on each call, used for both writing and reading.
	 */
	static XStream xstream() {
		XStream xstream = new XStream();
		// NO_REFERENCES writes every object in full, without XStream reference attributes.
		xstream.setMode(XStream.NO_REFERENCES);
		// Permissions start from none and then allow null, primitives, arrays, collections, maps,
		// strings, the two entity classes and the listed value and id packages; any other type met
		// while reading is rejected.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class, EntityList.class, Entity.class });
		xstream.allowTypesByWildcard(new String[] { "org.xydra.base.value.**", "org.xydra.base.id.**", "de.dalsano.cmodel.value.impl.**" });
		// Aliases give short element names, and the two registered converters turn long and string
		// values into plain element text.
		xstream.alias("entityList", EntityList.class);
		xstream.alias("entity", Entity.class);
		xstream.alias("longValue", MemoryLongValue.class);
		xstream.alias("stringValue", MemoryStringValue.class);
		xstream.alias("id", RefId.class);
		xstream.registerConverter(new LongValueConverter());
		xstream.registerConverter(new StringValueConverter());
		return xstream;
	}

	@Override
	public boolean saveAs(IMyBase base, File file, String format, IoProgressReporter iop) throws IOException {
		IItemSet itemSet = base.itemSet();

		EntityList entityList = new EntityList();

		// Sorting items and then statements makes the file content ordered the same way for the
		// same base content.
		ArrayList<IItem> itemList = Iterators.toArrayList(itemSet.items());
		Collections.sort(itemList, new LexicographicItemComparator());
		for (IItem item : itemList) {
			// The casts require the Xydra-backed item and statement classes; any other
			// implementation throws ClassCastException.
			ItemXy itemXy = (ItemXy) item;
			Entity entity = new Entity(itemXy.getId().toString());
			entity.copyDataFrom(itemXy.getXObject());
			entityList.objects.add(entity);

		}
		ArrayList<IStatement> statementList = Iterators.toArrayList(itemSet.statements());
		Collections.sort(statementList, new HasIdComparator());
		for (IStatement stmt : statementList) {
			StatementXy stmtXy = (StatementXy) stmt;
			Entity entity = new Entity(stmtXy.getId().toString());
			entity.copyDataFrom(stmtXy.getXObject());
			entityList.objects.add(entity);
		}

		// file is the directory: items.xml goes inside it, and mkdirs creates the directory if it
		// is missing.
		File itemFile = new File(file, "items.xml");
		itemFile.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(itemFile);
				OutputStreamWriter writer = new OutputStreamWriter(fos, Unicodes.UTF8)) {
			XStream xstream = xstream();
			xstream.toXML(entityList, writer);
		}

		return true;
	}

	@Override
	public boolean open(File file, IMyBase base, IoProgressReporter iop) throws IOException {
		assert file.isDirectory();
		assert file.exists();

		// Expects items.xml directly under the given directory, matching where saveAs writes it.
		File itemFile = new File(file, "items.xml");
		EntityList entityList;
		try (FileInputStream fis = new FileInputStream(itemFile);
				InputStreamReader reader = new InputStreamReader(fis, Unicodes.UTF8)) {
			XStream xstream = xstream();
			entityList = (EntityList) xstream.fromXML(reader);
		}
		// Checked only when assertions are enabled.
		assert entityList.version.equals("v2");

		IItemSet itemSet = base.itemSet();
		ItemSetXy itemSetXy = (ItemSetXy) itemSet;
		XWritableModel writableXModel = itemSetXy.getXModel();
		for (Entity entity : entityList.objects) {
			// Entities are written into the base's existing model rather than into a new one.
			XWritableObject xo = writableXModel.createObject(entity.getId());
			entity.copyDataTo(xo);
		}
		// Migration runs only after every entity has been copied in.
		SchemaMigration_v100_v112.doSchemaMigration(base.itemSet());

		return true;
	}

	@Override
	public IFileFormat getFileFormat() {
		return DwzFileFormats.ITEMS_XML;
	}

}

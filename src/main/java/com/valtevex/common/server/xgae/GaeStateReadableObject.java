package com.valtevex.common.server.xgae;

import com.google.appengine.api.datastore.Entity;
import com.rentevio.gaeserver.impl.GaeUtils;

import java.util.Iterator;

import org.xydra.base.BaseRuntime;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.rmof.XStateReadableField;
import org.xydra.base.rmof.XStateReadableObject;
import org.xydra.base.value.XValue;
import org.xydra.core.serialize.ValueDeSerializer;
import org.xydra.index.iterator.AbstractFilteringIterator;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.TransformingIterator;
import org.xydra.index.query.Pair;

/**
 * A read-only {@link XStateReadableObject} backed by a GAE {@link Entity}.
 * More precisely, an object <b>and all it's fields</b> are stored as properties
 * of an entity, together with <b>typed</b> entries for each field. The latter
 * is done because there's no other way of telling a serialized value from a
 * field ID when all are stored in one property of an Entity. This is a
 * limitation of GAE!
 * 
 * 
 */
public class GaeStateReadableObject implements XStateReadableObject {

	/* GAE does not support key names starting with "__" */
	public static final String PREFIX_VALUE = "v_";
	/**
	 * Every field is stored as two properties, "v_" + id for the value and "t_" + id for the type;
	 * both prefixes have the same length.
	 */
	public static final String PREFIX_TYPE = "t_";
	/**
	 * Type marker written when a field is created with no value yet.
	 */
	public static final String TYPE_NONE = "none";

	protected Entity gaeEntity;
	protected final XId objectId;
	protected final XId modelId;
	protected final XId repoId;

	protected class GaeStateReadableField implements XStateReadableField {

		protected final XId fieldId;

		public GaeStateReadableField(XId fieldId) {
			this.fieldId = fieldId;
		}

		@Override
		public XAddress getAddress() {
			// Field addresses include repoId, as does the object's own address from getAddress.
			return BaseRuntime.getIDProvider().fromComponents(repoId, modelId, objectId, this.fieldId);
		}

		@Override
		public XId getId() {
			return this.fieldId;
		}

		@Override
		public XType getType() {
			return XType.XFIELD;
		}

		@Override
		public XValue getValue() {
			// Reads the entity again on every call, so the value reflects the latest setProperty.
			Pair<String, String> type_json = readField(GaeStateReadableObject.this.gaeEntity, this.fieldId);
			return ValueDeSerializer.fromStrings(type_json.getFirst(), type_json.getSecond());
		}

		@Override
		public boolean isEmpty() {
			// A field whose value was never set counts as empty.
			return getValue() == null;

		}

	}

	/**
	 * @param gaeEntity
	 *            must not be <code>null</code>
	 * @param fieldId
	 * @return type_json pair: Pair(null,
	 *         null) if the field doesn't exist, or Pair(null, valueString) if
	 *         no type exists (for upgrades) or Pair(type, null) if value is
	 *         <code>null</code>, or Pair(type, valueString) - normal case.
	 */
	protected static Pair<String, String> readField(Entity gaeEntity, XId fieldId) {

		// A missing type property gives null, which allows entries written without a type.
		String gaePropType = (String) gaeEntity.getProperty(id2propKeyForXydraType(fieldId));

		Object gaePropValueObject = gaeEntity.getProperty(id2propKey(fieldId));
		String gaePropValueString = null;
		if (gaePropValueObject != null) {
			gaePropValueString = GaeUtils.fromGaePropertyValue(gaePropValueObject);
		}

		return new Pair<String, String>(gaePropType, gaePropValueString);
	}

	public static String id2propKeyForXydraType(XId fieldId) {
		return PREFIX_TYPE + fieldId.toString();
	}

	public GaeStateReadableObject(XId repoId, XId modelId, XId objectId, Entity gaeEntity) {
		this.repoId = repoId;
		this.modelId = modelId;
		this.objectId = objectId;
		this.gaeEntity = gaeEntity;
	}

	@Override
	public XAddress getAddress() {
		return BaseRuntime.getIDProvider().fromComponents(this.repoId, this.modelId, this.objectId, null);
	}

	@Override
	public GaeStateReadableField getField(XId fieldId) {

		// A field exists only if its value property is present, even when that property's value is
		// null.
		if (!this.gaeEntity.hasProperty(id2propKey(fieldId))) {
			// not in GAE -> non-existent field
			return null;
		}
		return new GaeStateReadableField(fieldId);

	}

	@Override
	public XId getId() {
		return this.objectId;
	}

	@Override
	public XType getType() {
		return XType.XOBJECT;
	}

	@Override
	public boolean hasField(XId fieldId) {
		// hasProperty is true for a property stored with a null value, and getField agrees.
		return this.gaeEntity.hasProperty(id2propKey(fieldId));
	}

	@Override
	public boolean isEmpty() {
		// Valid GAE property values are always not empty, so an object
		// constructed using only GAE will always be empty. Not sure what to do
		// here yet...
		return this.gaeEntity.getProperties().isEmpty();
	}

	/**
	 * Field ids are listed from the type properties, so a field shows up here only if its type was
	 * written.
	 */
	@Override
	public Iterator<XId> iterator() {

		// traverse all property names ...
		Iterator<String> gaePropertyKeyNamesIt = this.gaeEntity.getProperties().keySet().iterator();

		// accept only those starting with PREFIX_TYPE
		AbstractFilteringIterator<String> gaeTypePropertyKeyNamesIt = new AbstractFilteringIterator<String>(
		        gaePropertyKeyNamesIt) {
			@Override
			protected boolean matchesFilter(String key) {
				return isTypePropertyKey(key);
			}
		};

		// transform matching keys into XIDs
		return new TransformingIterator<String, XId>(gaeTypePropertyKeyNamesIt,
		// transformer to XID:
		        new ITransformer<String, XId>() {

			        @Override
			        public XId transform(String in) {
				        return propKey2id(in);
			        }
		        });
	}

	protected boolean isTypePropertyKey(String key) {
		return key.startsWith(PREFIX_TYPE);
	}

	protected static XId propKey2id(String propKey) {
		// Strips PREFIX_VALUE's length from a type key; this only works because "t_" and "v_" have
		// the same length.
		return BaseRuntime.getIDProvider().fromString(propKey.substring(PREFIX_VALUE.length()));
	}

	/**
	 * Load objects from store if necessary
	 */
	public void read() {
		// GAE has objects store, so can read directly.
		// Retrieve fields that are side-loaded here if necessary ...
	}

	/**
	 * @param fieldId
	 * @return GAE key names need to start with a letter, so we need to add
	 *         constamt stuff to the fieldId before using it as GAE key in
	 *         {@link #gaeEntity}.
	 */
	protected static String id2propKey(XId fieldId) {
		// Example: field id "name" becomes the property key "v_name".
		return PREFIX_VALUE + fieldId.toString();
	}

}

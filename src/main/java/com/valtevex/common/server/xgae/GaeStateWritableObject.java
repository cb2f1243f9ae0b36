package com.valtevex.common.server.xgae;

import com.google.appengine.api.datastore.Entity;
import com.rentevio.gaeserver.impl.GaeUtils;

import org.xydra.base.XId;
import org.xydra.base.rmof.XStateWritableField;
import org.xydra.base.rmof.XStateWritableObject;
import org.xydra.base.value.XValue;
import org.xydra.core.serialize.ValueDeSerializer;
import org.xydra.index.query.Pair;

/**
 * Represent an XState backed by a GAE store
 * 
 * @see GaeStateReadableObject
 * 
 */
public class GaeStateWritableObject extends GaeStateReadableObject implements XStateWritableObject {

	public GaeStateWritableObject(XId repoId, XId modelId, XId objectId, Entity gaeEntity) {
		super(repoId, modelId, objectId, gaeEntity);
	}

	protected class GaeStateWritableField extends GaeStateReadableField implements XStateWritableField {

		public GaeStateWritableField(XId fieldId) {
			super(fieldId);
		}

		@Override
		public boolean setValue(XValue value) {
			return writeValue(GaeStateWritableObject.this.gaeEntity, this.fieldId, value);
		}

	}

	/**
	 * @param gaeEntity
	 * @param fieldId
	 * @param value
	 * @return true if something changed, false otherwise. A change is a type
	 *         change, or a value change.
	 */
	protected static boolean writeValue(Entity gaeEntity, XId fieldId, XValue value) {

		// Turns the value into a (type, serialized string) pair; writeField then stores both
		// parts.
		Pair<String, String> type_json = ValueDeSerializer.toStringPair(value);
		return writeField(gaeEntity, fieldId, type_json);
	}

	/**
	 * @param gaeEntity
	 * @param fieldId
	 * @param type_json
	 *            must not be Pair(null, nonNull), but could be Pair(null, null)
	 *            or Pair(type, null) or Pair(type, value)
	 * @return true if the type or the value changed
	 */
	protected static boolean writeField(Entity gaeEntity, XId fieldId, Pair<String, String> type_json) {
		final String typeKey = id2propKeyForXydraType(fieldId);
		// The old pair is read before writing so the return value can report a change.
		final Pair<String, String> oldPair = readField(gaeEntity, fieldId);

		// The type is written before the value; both properties are always set, even to null.
		gaeEntity.setProperty(typeKey, type_json.getFirst());

		String jsonOrNull = type_json.getSecond();
		// null is a valid GAE property value, keep it!
		Object propValue = null;
		if (jsonOrNull != null) {
			propValue = GaeUtils.toPropertyValue(jsonOrNull);
		}
		// Storing null, rather than removing the property, keeps the field in existence for
		// hasField.
		gaeEntity.setProperty(id2propKey(fieldId), propValue);

		// readField never returns null, so the result depends only on the two equality checks.
		return oldPair == null || !equals(oldPair.getFirst(), type_json.getFirst())
				|| !equals(oldPair.getSecond(), type_json.getSecond());

	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public GaeStateWritableField createField(XId fieldId) {

		// create type property but set VALUE absent
		writeField(this.gaeEntity, fieldId, new Pair<String, String>(TYPE_NONE, null));

		return new GaeStateWritableField(fieldId);
	}

	@Override
	public boolean removeField(XId fieldId) {
		// Reports whether the value property existed before removal; both properties are removed
		// either way.
		boolean exists = this.gaeEntity.hasProperty(id2propKey(fieldId));

		this.gaeEntity.removeProperty(id2propKey(fieldId));
		this.gaeEntity.removeProperty(id2propKeyForXydraType(fieldId));

		return exists;
	}

	@Override
	public GaeStateWritableField getField(XId fieldId) {

		if (!this.gaeEntity.hasProperty(id2propKey(fieldId))) {
			// not in GAE -> non-existent field
			return null;
		}
		return new GaeStateWritableField(fieldId);

	}

	public void write() {
		// GAE objects store does that when doing a put
	}

}

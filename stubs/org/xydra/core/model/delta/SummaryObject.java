/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.delta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.value.XValue;

/**
 * The summarised changes of one object: its {@link ChangeSummaryType} and its changed fields.
 * GWT-translatable.
 */
public class SummaryObject {

	private final XId id;

	private final ChangeSummaryType changeSummaryType;

	private final Map<XId, SummaryField> fields;

	SummaryObject(final XId id, final ChangeSummaryType changeSummaryType, final Map<XId, SummaryField> fields) {
		this.id = id;
		this.changeSummaryType = changeSummaryType;
		this.fields = new LinkedHashMap<XId, SummaryField>(fields);
	}

	public XId getId() {
		return this.id;
	}

	public ChangeSummaryType getChangeSummaryType() {
		return this.changeSummaryType;
	}

	/** @return the changed field or null */
	public SummaryField getSummaryField(final XId fieldId) {
		return this.fields.get(fieldId);
	}

	/** @return the changed fields by id */
	public Iterable<Map.Entry<XId, SummaryField>> getSummaryFields() {
		return Collections.unmodifiableMap(this.fields).entrySet();
	}

	/**
	 * @param object the current object, may be null; read for fields that did not change
	 * @param fieldId
	 * @param old true for the value before the changes, false for the value after them
	 * @return the value of the field before or after the changes (null for no value, and before an
	 *         add or after a removal of the object)
	 */
	public XValue getFieldValue(final XReadableObject object, final XId fieldId, final boolean old) {
		final SummaryField sf = this.fields.get(fieldId);
		if (sf != null) {
			return old ? sf.oldValue : sf.newValue;
		}
		if (object == null || this.changeSummaryType == (old ? ChangeSummaryType.Added : ChangeSummaryType.Removed)) {
			return null;
		}
		final XReadableField f = object.getField(fieldId);
		return f == null ? null : f.getValue();
	}

	@Override
	public String toString() {
		return this.id + " " + this.changeSummaryType + " " + this.fields;
	}

}

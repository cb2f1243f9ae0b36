/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XRevWritableModel;
import org.xydra.base.rmof.XRevWritableObject;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.MemoryModel;

/**
 * Copies the contents of models, objects and fields. GWT-translatable.
 */
public class XCopyUtils {

	/** Creates every field of source in target and sets its value; other fields of target stay */
	public static void copyData(final XReadableObject source, final XWritableObject target) {
		for (final XId fieldId : source) {
			target.createField(fieldId).setValue(source.getField(fieldId).getValue());
		}
	}

	public static void copyData(final XReadableField source, final XWritableField target) {
		target.setValue(source.getValue());
	}

	/** Copies all objects and fields with their values, and the model and object revisions */
	public static void copyDataAndRevisions(final XReadableModel source, final XRevWritableModel target) {
		for (final XId objectId : source) {
			final XReadableObject so = source.getObject(objectId);
			final XRevWritableObject to = target.createObject(objectId);
			copyData(so, to);
			to.setRevisionNumber(so.getRevisionNumber());
		}
		target.setRevisionNumber(source.getRevisionNumber());
	}

	/** @return a live model of a copy of the state, with an empty change log at its revision */
	public static XModel copyModel(final XId actor, final String passwordHash, final XRevWritableModel state) {
		final SimpleModel copy = new SimpleModel(state.getAddress());
		copyDataAndRevisions(state, copy);
		return new MemoryModel(actor, passwordHash, copy);
	}

}

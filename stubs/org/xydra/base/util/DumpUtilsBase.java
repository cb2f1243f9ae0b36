/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.util;

import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Debug dumps of maps, objects and models.
 */
public class DumpUtilsBase {

	private static final Logger log = LoggerFactory.getLogger(DumpUtilsBase.class);

	/**
	 * Logs (info) one line "key = value" per entry.
	 * 
	 * @param map
	 */
	public static <K, V> void dump(final Map<K, V> map) {
		final StringBuilder b = new StringBuilder();
		for (final Map.Entry<K, V> e : map.entrySet()) {
			b.append(e.getKey()).append(" = ").append(e.getValue()).append("\n");
		}
		log.info("Map with " + map.size() + " entries:\n" + b);
	}

	/**
	 * @param map field ids to values
	 * @return one line "id: value" per entry, e.g. "title: Hello\n"
	 */
	public static StringBuilder toStringBuilder(final Map<XId, XValue> map) {
		final StringBuilder b = new StringBuilder();
		for (final Map.Entry<XId, XValue> e : map.entrySet()) {
			b.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
		}
		return b;
	}

	/** Logs (info) the label and {@link #toStringBuffer(XReadableObject)} */
	public static void dump(final String label, final XReadableObject object) {
		log.info(label + "\n" + toStringBuffer(object));
	}

	/** Logs (info) the label and {@link #toStringBuffer(XReadableModel)} */
	public static void dump(final String label, final XReadableModel model) {
		log.info(label + "\n" + toStringBuffer(model));
	}

	/**
	 * @return the object address and revision, then one line "  fieldId: value" per field, e.g.
	 *         "/repo/model/o1/- [rev 3]\n  title: Hello\n"
	 */
	public static StringBuffer toStringBuffer(final XReadableObject object) {
		final StringBuffer b = new StringBuffer();
		b.append(object.getAddress()).append(" [rev ").append(object.getRevisionNumber()).append("]\n");
		for (final XId fieldId : object) {
			final XReadableField field = object.getField(fieldId);
			b.append("  ").append(fieldId).append(": ").append(field.getValue()).append("\n");
		}
		return b;
	}

	/** @return the model address and revision, then {@link #toStringBuffer(XReadableObject)} of each object */
	public static StringBuffer toStringBuffer(final XReadableModel model) {
		final StringBuffer b = new StringBuffer();
		b.append(model.getAddress()).append(" [rev ").append(model.getRevisionNumber()).append("]\n");
		for (final XId objectId : model) {
			b.append(toStringBuffer(model.getObject(objectId)));
		}
		return b;
	}

}

package de.dalsano.itemset;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.util.XydraUtils;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.value.XBooleanValue;
import org.xydra.base.value.XLongListValue;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;

/**
 * Support to operate on attributes of entities.
 */
public class Attributes {
	
	/**
	 * Missing attribute reads as false. A string value is true only for "true" ignoring case; any
	 * other non-string type that is not an XBooleanValue fails with ClassCastException.
	 */
	public static boolean getBooleanAttribute(IEntity item, XId name) {
		XValue value = item.getAttribute(name);
		if(value==null)
			return false;
		if(value instanceof XStringValue) {
			return Boolean.parseBoolean(value.toString());
		} else {
			return ((XBooleanValue)value).contents();
		}
	}

	public static byte[] getByteArrayAttribute(IEntity item, XId id) {
		XValue value = item.getAttribute(id);
		return XydraUtils.toByteArray(value);
	}

	/**
	 * @param item
	 * @param attName
	 * @return the int value
	 * @throws IllegalStateException if something exists but is not an int or not
	 *             casteable to an int
	 */
	public static int getIntAttribute(IEntity item, XId attName) throws IllegalStateException {
		XValue value = item.getAttribute(attName);
		return XydraUtils.toInt(value);
	}

	public static long getLongAttribute(IEntity item, XId key) {
		XValue content = item.getAttribute(key);
		return XydraUtils.toLongIfPossible(content);
	}

	/**
	 * @param item
	 * @param id
	 * @return the String value
	 */
	public static String getStringAttribute(IEntity item, XId id) {
		XValue value = item.getAttribute(id);
		return XydraUtils.toString(value);
	}

	/**
	 * The source attribute is always cleared, even when the target already exists, so in that case
	 * the source value is dropped, not moved.
	 */
	public static void renameIfTargetDoesntExist(IEntity e, XId sourceAtt, XId targetAtt) {
		if(e.getAttribute(targetAtt)==null){
			XValue content2 = e.getAttribute(sourceAtt);
			e.setAttribute(targetAtt, content2);
		}
		// Setting null is used here to remove the attribute.
		e.setAttribute(sourceAtt, null);
	}

	/**
	 * Creates the item first if absent; the boolean result comes from the item's setAttribute.
	 */
	public static boolean setAttribute(IItemSet itemSet, XId attId, XId attName, XValue attValue, IChangeData changeData) {
		IItem item = itemSet.getOrCreateAndAddItem(attId, changeData);
		return item.setAttribute(attName, attValue);
	}

	public static void setBooleanAttribute(IEntity item, XId name, boolean value) {
		item.setAttribute(name, XV.toValue(value));
	}

	/**
	 * Sets the attribute to the given String.
	 * 
	 * @param item
	 * @param name
	 * @param contents
	 */
	public static void setStringAttribute(IEntity item, XId name, String contents) {
		item.setAttribute(name, XV.toValue(contents));
	}
	
	// ====================== Long List attributes =========================

	/**
	 * Appends a long value to the long list stored in this attribute. A string
	 * value is parsed as a comma-separated list of longs.
	 * 
	 * @param item
	 * @param attName
	 * @param longValue
	 */
	public static void appendLongToLongListAttribute(IEntity item, XId attName, long longValue) {
		XValue oldValue = item.getAttribute(attName);
		XValue newValue;
		if(oldValue==null) {
			// nothing - append a single value
			newValue = XV.toValue(new long[]{longValue});
		} else if(oldValue instanceof XLongListValue) {
			// already a long list
			newValue = ((XLongListValue) oldValue).add(longValue);
		} else if(oldValue instanceof XStringValue) {
			// string - append and parse
			String s = ((XStringValue) oldValue).contents();
			// A stored string such as "1,2" with value 3 becomes "1,2,3" and is then parsed into
			// three longs.
			String newString = s+","+longValue;
			long[] longs = XydraUtils.toLongArray(newString);
			newValue = XV.toValue(longs);
		} else {
			// Only null, long list and string values can be extended; any other type is rejected.
			throw new IllegalStateException("content is a "+oldValue.getType()+" - cannot convert to long");	
		}
		item.setAttribute(attName, newValue);
	}

	/**
	 * @param item
	 * @param attName
	 * @return the long array
	 */
	public static long[] getLongListAttribute(IEntity item, XId attName) {
		XValue value = item.getAttribute(attName);
		return XydraUtils.toLongArrayIfPossible(value);
	}

	/**
	 * Copies every source attribute onto dst, overwriting same-named ones; attributes only in dst
	 * remain.
	 */
	public static void copyAttributes(IEntity src, IEntity dst) {
		Iterator<XId> it = src.attributes();
		while(it.hasNext()) {
			XId attIt = it.next();
			XValue attValue = src.getAttribute(attIt);
			dst.setAttribute(attIt, attValue);
		}
		
	}
}

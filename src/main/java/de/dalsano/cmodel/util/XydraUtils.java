/*
 * Converts Xydra values to Java types and reads and writes object fields as named properties.
 * Readers map a missing field or null value to a fixed default (null, -1, false or an empty array)
 * and throw IllegalStateException when the value has another type. Writers create fields on demand
 * and store both null and boolean false as an absent field.
 */
package de.dalsano.cmodel.util;

import java.util.Iterator;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XBinaryValue;
import org.xydra.base.value.XBooleanValue;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XIntegerValue;
import org.xydra.base.value.XLongListValue;
import org.xydra.base.value.XLongValue;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.base.value.XValueJavaUtils;
import org.xydra.index.iterator.NoneIterator;

public class XydraUtils {

    /**
     * Returned for a missing long value, so a stored -1 and an absent value read the same.
     */
    public static final long NULL_VALUE_AS_LONG = -1L;

    private static final int NULL_VALUE_AS_INT = -1;

    /**
     * @param value which must be an XStringValue, an XAddress or null
     * @return the string content of the XValue.
     * @throws IllegalStateException if the type was not a String
     */
    public static String toString(XValue value) throws IllegalStateException {

        // Address values are returned as their URI text; any value that is neither a string nor an
        // address throws.
        if(value == null) {
            return null;
        } else if(value instanceof XStringValue) {
            return ((XStringValue)value).contents();
        } else if(value instanceof XAddress) {
            return ((XAddress)value).getValue().toURI();
        } else {
            throw new IllegalStateException("content is not a native XStringValue but " + value.getType());
        }
    }

    public static int toInt(XValue value) {
        if(value == null) {
            return NULL_VALUE_AS_INT;
        }
        if(!(value instanceof XIntegerValue)) {
            throw new IllegalStateException("content is not a native XIntegerValue but " + value.getType());
        }

        return ((XIntegerValue)value).contents();
    }

    public static long toLong(XValue value) {
        if(value == null) {
            return NULL_VALUE_AS_LONG;
        }
        if(!(value instanceof XLongValue)) {
            throw new IllegalStateException("content is not a native XLongValue but " + value.getType());
        }
        return ((XLongValue)value).contents();
    }

    public static long toLongIfPossible(XValue value) {
        if(value == null) {
            return NULL_VALUE_AS_LONG;
        }
        if(value instanceof XLongValue) {
            return toLong(value);
        }
        // String content is parsed as a decimal long; non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        if(value instanceof XStringValue) {
            String s = toString(value);
            return Long.parseLong(s);
        }
        throw new IllegalStateException("content is a " + value.getType() + " - cannot convert to long");
    }

    public static long[] toLongArrayIfPossible(XValue value) {
        if(value == null) {
            return new long[0];
        }
        if(value instanceof XLongListValue) {
            return ((XLongListValue)value).contents();
        }
        if(value instanceof XStringValue) {
            String s = toString(value);
            return toLongArray(s);
        }
        throw new IllegalStateException("content is a " + value.getType() + " - cannot convert to long");
    }

    public static long[] toLongArray(String s) {
        // Splits on commas with any spaces around them, e.g. "1 , 2,3" gives [1, 2, 3]. An empty
        // string yields one empty part, which makes parseLong throw.
        String[] parts = s.split(" *[,] *");
        long[] l = new long[parts.length];
        for(int i = 0; i < l.length; i++) {
            l[i] = Long.parseLong(parts[i]);
        }
        return l;
    }

    public static byte[] toByteArray(XValue value) {
        // null is not an XBinaryValue, so a missing value throws here rather than returning null
        // or an empty array; getBinaryProperty inherits this.
        if(value instanceof XBinaryValue) {
            return ((XBinaryValue)value).getValue();
        }
        throw new IllegalStateException("content is not a native XBinaryValue");
    }

    /**
     * The set value is replaced by the result of remove and written back. The return value reports
     * whether removeId was present beforehand.
     */
    public static boolean removeIdFromIdSetValue(XWritableObject xobject, XId fieldId, XId removeId) {
        XWritableField field = xobject.getField(fieldId);
        if(field == null) {
            return false;
        }
        XValue value = field.getValue();
        if(value == null) {
            return false;
        }
        assert value instanceof XIdSetValue;
        boolean contains = ((XIdSetValue)value).contains(removeId);
        value = ((XIdSetValue)value).remove(removeId);
        field.setValue(value);
        return contains;
    }

    public static boolean addIdToIdSetValue(XWritableObject xobject, XId fieldId, XId addId) {
        // createField yields the field whether or not it already existed, so the first add creates
        // a one-element id set. The result is whatever setValue reports as a change.
        XWritableField field = xobject.createField(fieldId);
        XValue value = field.getValue();
        if(value != null) {
            assert value instanceof XIdSetValue;
            value = ((XIdSetValue)value).add(addId);
        } else {
            value = XV.toIdSetValue(addId);
        }
        boolean change = field.setValue(value);
        assert field.getValue() != null;
        return change;
    }

    public static Iterator<XId> getIdSetValue(XWritableObject xobject, XId fieldId) {
        XValue value = getProperty(xobject, fieldId);
        if(value == null) {
            // A missing field or null value yields an empty iterator rather than null.
            return NoneIterator.create();
        }
        assert value instanceof XIdSetValue;
        return ((XIdSetValue)value).iterator();
    }

    public static XValue getProperty(XWritableObject xobject, XId fieldId) {
        XWritableField field = xobject.getField(fieldId);
        if(field == null) {
            return null;
        }
        XValue value = field.getValue();
        return value;
    }

    public static String getStringProperty(XWritableObject xobject, XId propertyId) {
        XValue value = getProperty(xobject, propertyId);
        return toString(value);
    }

    public static byte[] getBinaryProperty(XWritableObject xobject, XId propertyId) {
        XValue value = getProperty(xobject, propertyId);
        return toByteArray(value);
    }

    public static void setProperty(XWritableObject xobject, XId propertyId, long l) {
        // The boolean result of the general setter is dropped.
        setProperty(xobject, propertyId, XV.toValue(l));
    }

    /**
     * null removes the field and reports whether one existed. Boolean false also removes the
     * field, which matches toBoolean reading a missing value as false, so false is never stored.
     */
    public static boolean setProperty(XWritableObject xobject, XId propertyId, XValue value) {
        if(value == null) {
            return removeProperty(xobject, propertyId) != null;
        } else if(value instanceof XBooleanValue
                && ((XBooleanValue)value).contents() == false) {
            return xobject.removeField(propertyId);
        } else {
            assert value != null;
            return xobject.createField(propertyId).setValue(value);
        }
    }

    public static long getLongProperty(XWritableObject xobject, XId propertyId) {
        XValue value = getProperty(xobject, propertyId);
        return toLong(value);
    }

    /**
     * Returns the value held before removal, or null when there was no field.
     */
    public static XValue removeProperty(XWritableObject xobject, XId propertyId) {
        XWritableField field = xobject.getField(propertyId);
        if(field == null) {
            return null;
        }
        XValue value = field.getValue();
        xobject.removeField(propertyId);
        return value;
    }

    /**
     * Creates the object if the model lacks it, then converts the plain Java value with
     * XValueJavaUtils before the same null and false rules apply.
     */
    public static boolean setProperty(XWritableModel xmodel, XId objectId, XId propertyId, Object value) {
        XWritableObject xo = xmodel.createObject(objectId);
        XValue xvalue = XValueJavaUtils.toValue(value);
        return setProperty(xo, propertyId, xvalue);
    }

    public static boolean toBoolean(XValue value) {
        if(value == null) {
            return false;
        }
        if(!(value instanceof XBooleanValue)) {
            throw new IllegalStateException("content is not a native XBooleanValue but " + value.getType());
        }
        return ((XBooleanValue)value).contents();
    }

    /**
     * Stores the value as given, without setProperty's rule of removing the field for null or
     * false.
     */
    public static boolean setFieldValue(XWritableObject xobject, XId fieldId, XValue value) {
        XWritableField field = xobject.createField(fieldId);
        assert field != null;
        return field.setValue(value);
    }

    /**
     * Works on a read-only object and returns the raw value, or null for a missing field, without
     * any type conversion.
     */
    public static XValue getFieldValue(XReadableObject xobject, XId fieldId) {
        assert xobject != null;
        XReadableField field = xobject.getField(fieldId);
        if(field == null) {
            return null;
        }
        return field.getValue();
    }
}

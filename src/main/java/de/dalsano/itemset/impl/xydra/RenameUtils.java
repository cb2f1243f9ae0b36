/*
 * Renames XIds throughout a Xydra model using a map from old id to new id: object ids, field ids,
 * and ids or addresses held in field values. The model method moves each mapped object to its new
 * id and then descends into every object. The object method does the same for fields and descends
 * into each field, and the field method rewrites the value. Address renaming is shared by the
 * value cases and returns null to mean nothing was mapped, so a field is written only when some
 * part changed.
 */
package de.dalsano.itemset.impl.xydra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.value.XAddressListValue;
import org.xydra.base.value.XAddressSetValue;
import org.xydra.base.value.XAddressSortedSetValue;
import org.xydra.base.value.XIdListValue;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XIdSortedSetValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.core.XCopyUtils;
import org.xydra.core.model.XField;
import org.xydra.core.model.XModel;
import org.xydra.core.model.XObject;
import org.xydra.index.iterator.Iterators;

public class RenameUtils {

    /**
     * Ids absent from the map keep their name, but their objects are still visited so their fields
     * and values get renamed.
     */
    public static void renameIds(XModel xm, Map<XId, XId> rename) {
        // The ids are copied into a set before any change, so creating and removing objects inside
        // the loop does not disturb the iteration.
        Set<XId> oIds = Iterators.toSet(xm.iterator());
        for(XId oId : oIds) {
            if(rename.containsKey(oId)) {
                XObject xoOld = xm.getObject(oId);
                // The old object is removed only after the copy and never when the id maps to
                // itself, so a rename that maps an id to itself or to an existing id ends with
                // that id present.
                XObject xoNew = xm.createObject(rename.get(oId));
                // Data is copied while the old object still exists.
                XCopyUtils.copyData(xoOld, xoNew);
                if(!oId.equals(rename.get(oId)))
                    xm.removeObject(oId);
                // Recursion runs on the new object, so the copied fields and their values are
                // renamed too.
                renameIds(xoNew, rename);
            } else {
                renameIds(xm.getObject(oId), rename);
            }
        }
    }

    /**
     * Field-level counterpart of the model method: a mapped field is recreated under its new id
     * with the old field's data, the old one is removed unless the id maps to itself, and each
     * field's value is then rewritten.
     */
    public static void renameIds(XObject xo, Map<XId, XId> rename) {
        Set<XId> fIds = Iterators.toSet(xo.iterator());
        for(XId fId : fIds) {
            if(rename.containsKey(fId)) {
                XField xfOld = xo.getField(fId);
                XField xfNew = xo.createField(rename.get(fId));
                XCopyUtils.copyData(xfOld, xfNew);
                if(!fId.equals(rename.get(fId)))
                    xo.removeField(fId);
                renameIds(xfNew, rename);
            } else {
                renameIds(xo.getField(fId), rename);
            }
        }
    }

    /**
     * Each of the repository, model, object and field ids is looked up on its own, and unmapped
     * parts keep their value. Example: with {a -> b}, an address with model m and object a becomes
     * one with model m and object b. Returning null instead of an equal address lets callers tell
     * that nothing was mapped.
     */
    public static XAddress renameIds(XAddress xa, Map<XId, XId> rename) {
        XId rId = rename.get(xa.getRepository());
        XId mId = rename.get(xa.getModel());
        XId oId = rename.get(xa.getObject());
        XId fId = rename.get(xa.getField());
        if(rId == null && mId == null && oId == null && fId == null)
            return null;
        if(rId == null)
            rId = xa.getRepository();
        if(mId == null)
            mId = xa.getModel();
        if(oId == null)
            oId = xa.getObject();
        if(fId == null)
            fId = xa.getField();
        XAddress xaNew = Base.toAddress(rId, mId, oId, fId);
        return xaNew;
    }

    /**
     * The field is left untouched when it has no value or holds a type not handled below, and
     * setValue is called only when at least one element was mapped.
     */
    public static void renameIds(XField xf, Map<XId, XId> rename) {
        XValue xv = xf.getValue();
        if(xv == null)
            return;
        switch(xv.getType()) {
            case Address:
                XAddress xa = (XAddress)xv;
                XAddress xaNew = renameIds(xa, rename);
                if(xaNew != null)
                    xf.setValue(xaNew);
                break;
            case AddressList:
                XAddressListValue valueOld = (XAddressListValue)xv;
                // The value is replaced rather than edited in place: each remove and add returns a
                // value that is kept in valueNew, while the loop reads from the unchanged
                // valueOld.
                XAddressListValue valueNew = valueOld;
                {
                    boolean change = false;
                    for(int i = 0; i < valueOld.size(); i++) {
                        xa = valueOld.get(i);
                        xaNew = renameIds(xa, rename);
                        if(xaNew != null) {
                            change = true;
                            // Removing and then inserting at the same index keeps the length, so
                            // index i still lines up between valueOld and valueNew. Example: [x,
                            // a, y] with {a -> b} gives [x, b, y].
                            valueNew = valueNew.remove(i);
                            valueNew = valueNew.add(i, xaNew);
                        }
                    }
                    if(change)
                        xf.setValue(valueNew);
                }
                break;
            case AddressSet:
                XAddressSetValue valueOld2 = (XAddressSetValue)xv;
                XAddressSetValue valueNew2 = valueOld2;
                {
                    boolean change = false;
                    // Reads the original set while the replacement is built up in valueNew2.
                    for(XAddress xa2 : valueOld2) {
                        XAddress xaNew2 = renameIds(xa2, rename);
                        if(xaNew2 != null) {
                            change = true;
                            valueNew2 = valueNew2.remove(xa2);
                            valueNew2 = valueNew2.add(xaNew2);
                        }
                    }
                    if(change)
                        xf.setValue(valueNew2);
                }
                break;
            case AddressSortedSet:
                XAddressSortedSetValue valueOld3 = (XAddressSortedSetValue)xv;
                {
                    // Sorted sets are rebuilt from a list of every element, renamed or not, and a
                    // new sorted set value is made from that list only if something was mapped.
                    List<XAddress> values = new ArrayList<XAddress>();
                    boolean change = false;
                    for(XAddress xa3 : valueOld3) {
                        XAddress xaNew3 = renameIds(xa3, rename);
                        if(xaNew3 != null) {
                            change = true;
                            values.add(xaNew3);
                        } else {
                            values.add(xa3);
                        }
                    }
                    if(change) {
                        XAddressSortedSetValue valueNew3 = XV.toAddressSortedSetValue(values);
                        xf.setValue(valueNew3);
                    }
                }
                break;
            case Id:
                // An Id value is itself the XId, so it is looked up in the map directly.
                if(rename.containsKey(xv))
                    xf.setValue(rename.get(xv));
                break;
            case IdList:
                XIdListValue valueOldId = (XIdListValue)xv;
                XIdListValue valueNewId = valueOldId;
                {
                    boolean change = false;
                    for(int i = 0; i < valueOldId.size(); i++) {
                        XId id = valueOldId.get(i);
                        if(rename.containsKey(id)) {
                            change = true;
                            // Uses the same index-preserving remove and add as the address list,
                            // with the id looked up directly.
                            valueNewId = valueNewId.remove(i);
                            valueNewId = valueNewId.add(i, rename.get(id));
                        }
                    }
                    if(change)
                        xf.setValue(valueNewId);
                }
                break;
            case IdSet:
                XIdSetValue valueOldId4 = (XIdSetValue)xv;
                XIdSetValue valueNewId4 = valueOldId4;
                {
                    boolean change = false;
                    for(XId id : valueOldId4) {
                        if(rename.containsKey(id)) {
                            change = true;
                            valueNewId4 = valueNewId4.remove(id);
                            valueNewId4 = valueNewId4.add(rename.get(id));
                        }
                    }
                    if(change)
                        xf.setValue(valueNewId4);
                }
                break;
            case IdSortedSet:
                XIdSortedSetValue valueOldId3 = (XIdSortedSetValue)xv;
                {
                    List<XId> values = new ArrayList<XId>();
                    boolean change = false;
                    for(XId id : valueOldId3) {
                        if(rename.containsKey(id)) {
                            change = true;
                            values.add(rename.get(id));
                        } else {
                            values.add(id);
                        }
                    }
                    if(change) {
                        XIdSortedSetValue valueNewId3 = XV.toIdSortedSetValue(values);
                        xf.setValue(valueNewId3);
                    }
                }
                break;
            default:
                break;
        }
    }
}

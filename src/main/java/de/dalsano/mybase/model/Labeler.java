/*
 * Turns items and Xydra values into short display strings. Items use their display string capped
 * at 140 characters, or fall back to an id-based label. Scalar values use their own string form,
 * and collections become bracketed lists of their elements.
 */
package de.dalsano.mybase.model;

import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.names.IdManager;
import de.dalsano.texthtml.text.TextTool;

import java.util.Iterator;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XCollectionValue;
import org.xydra.base.value.XValue;

/**
 * Render labels (ui texts) of items and values.
 * 
 * 
 */
public class Labeler {
    
    public static String toLabel(IItem item) {
        
        String label = item.getDisplayString();
        // Without a display string the id is rendered instead, and that result is not
        // length-limited.
        if(label == null) {
            return IdManager.toLabel(item.getId());
        }
        
        label = TextTool.toLimitedString(label, 140);
        
        return label;
    }
    
    /**
     * Lists the scalar value types whose toString is used as a label; collections whose element
     * type is outside this list do not have their elements rendered.
     */
    public static boolean canBeRenderedAsLabel(ValueType t) {
        switch(t) {
        case Boolean:
        case Double:
        case Id:
        case Integer:
        case Long:
        case String:
        case Address:
        case Null:
            return true;
        default:
            return false;
        }
    }
    
    public static String toLabel(XValue object) {
        
        if(object.getType().isCollection()) {
            StringBuilder b = new StringBuilder();
            // Sets are wrapped in braces and other collections in square brackets; for example, an
            // IdSet holding ids a and b yields {a, b}.
            if(object.getType().isSet()) {
                b.append("{");
            } else {
                b.append("[");
            }
            assert object instanceof XCollectionValue;
            XCollectionValue<?> coll = (XCollectionValue<?>) object;
            if(canBeRenderedAsLabel(coll.getComponentType())) {
                for(Iterator<?> it = coll.iterator(); it.hasNext();) {
                    Object o = it.next();
                    b.append(o.toString());
                    if(it.hasNext()) {
                        b.append(", ");
                    }
                }
            } else {
                // Otherwise the elements are replaced by a note naming the collection type, inside
                // the same brackets.
                b.append("N/A (" + object.getType() + ")");
            }
            if(object.getType().isSet()) {
                b.append("}");
            } else {
                b.append("]");
            }
            return b.toString();
        }
        
        switch(object.getType()) {
        case Address:
        case Boolean:
        case Double:
        case Id:
        case Integer:
        case Long:
        case String:
            return object.toString();
        case Null:
            return "NULL";
        case BooleanList:
        case DoubleList:
        case IntegerList:
        case LongList:
        case StringList:
        case StringSet:
        case AddressList:
        case AddressSet:
        case AddressSortedSet:
        case IdList:
        case IdSet:
        case IdSortedSet:
            // all set or coll cases should be caught above
            throw new AssertionError();
        // Binary content is never shown; a fixed placeholder is returned instead.
        case Binary:
            return "..101010101..";
        default:
            throw new AssertionError();
        }
    }
    
}

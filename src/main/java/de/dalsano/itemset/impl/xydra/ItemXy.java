/*
 * Wraps a Xydra object as an item whose data is read from and written to that object through the
 * base class. create also marks the object's type as item, while wrap only wraps an object as it
 * is. The length, byte value and reference flag are kept as attributes or fields of the object,
 * and the string forms are built from the id, the display string and either the attributes or the
 * reference flag.
 */
package de.dalsano.itemset.impl.xydra;

import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.XydraUtils;
import de.dalsano.itemset.IItem;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * An {@link IItem} whose data is stored in an {@link XWritableObject}.
 */
public class ItemXy extends AbstractContentEntityXy implements IItem, CWritableBrowserRenderableContent {

	/**
	 * Wrap the given object as an {@link IItem} and mark its type as item.
	 */
	public static ItemXy create(ItemSetXy itemModelXy, XWritableObject o) {
		// Unlike wrap, this also writes the item type onto the object.
		ItemXy item = wrap(itemModelXy, o);
		item.setType(VocabularyCModel.Type.Item);
		return item;
	}

	public static ItemXy wrap(ItemSetXy itemModelXy, XWritableObject o) {
		ItemXy item = new ItemXy(itemModelXy, o);
		return item;
	}

	/**
	 * The constructor is private, so items are made only through create or wrap.
	 */
	private ItemXy(ItemSetXy model, XWritableObject object) {
		super(model, object);
	}

	private static final Logger log = LoggerFactory.getLogger(ItemXy.class);

	public long length() {
		XValue value = getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH);
		// The length is read from the content length attribute and converted with
		// XydraUtils.toLong.
		return XydraUtils.toLong(value);
	}

	protected void setByteValue(XId fieldId, byte[] bytes) {
		// The bytes are stored as a Xydra value under the given field id.
		setAttribute(fieldId, XV.toValue(bytes));
	}

	@Override
	public String toDebugString() {
		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append(getId());
		b.append("]='");
		b.append(getDisplayString());
		b.append("'");

		// xydra attributes
		Iterator<XId> pIt = attributes();
		while (pIt.hasNext()) {
			XId p = pIt.next();
			b.append("\n* ");
			b.append(p);
			b.append(" = '");
			XValue value = getAttribute(p);
			b.append(value);
			b.append("' (");
			b.append(value == null ? "NULL" : value.getType());
			b.append(")");
		}

		return b.toString();
	}

	@Override
	public String toString() {
		// For example, id foo, display string Bar and no reference flag give "[foo]='Bar'SYM".
		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append(getId());
		b.append("]='");
		b.append(getDisplayString());
		b.append("'");
		// An item counts as a reference only if the reference attribute holds true.
		if (isReference()) {
			b.append("REF");
		} else {
			b.append("SYM");
		}
		return b.toString();
	}

	@Override
	public boolean isReference() {
		// Comparing the value true with the stored value means a missing or non-boolean value
		// counts as not a reference.
		return XV.toValue(true).equals(XydraUtils.getProperty(this.xobject,
				VocabularyCModel.ATTRIBUTE_VALUE_IS_REFERENCE_VALUE));
	}

	@Override
	public void setIsReference(boolean isReference) {
		// This stores true or false, and isReference reads back the stored value.
		XydraUtils.setFieldValue(this.xobject,
				VocabularyCModel.ATTRIBUTE_VALUE_IS_REFERENCE_VALUE, XV.toValue(isReference));
	}

	@Override
	public String getDisplayString() {
		String s;
		s = getContent().getContentAsString();
		// Without string content, the id's string form is shown instead and a warning is logged.
		if (s != null) {
			return s;
		} else {
			log.warn("Item id '" + getId() + "' has no string content");
			return getId().toString();
		}
	}

}

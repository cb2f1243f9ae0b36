/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

import org.xydra.base.value.XValue;

/**
 * Locates a repository, model, object or field by up to four ids; unused parts are null. Equal
 * parts give equal addresses. An address is also a value of type
 * {@link org.xydra.base.value.ValueType#Address}. GWT-translatable.
 */
public interface XAddress extends XValue {

	XId getRepository();

	XId getModel();

	XId getObject();

	XId getField();

	/** @return this address */
	XAddress getValue();

	/**
	 * @return the URI form "/repository/model/object/field", with "-" for a null part, e.g.
	 *         "/-/model1/object1/-"
	 */
	String toURI();

}

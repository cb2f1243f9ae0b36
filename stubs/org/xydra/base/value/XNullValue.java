/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * The value that stands for "no value" (type {@link ValueType#Null}). GWT-translatable.
 */
public interface XNullValue extends XValue {

}

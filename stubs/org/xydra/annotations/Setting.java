/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constant (or a class of constants) that acts as a setting changed in code.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Setting {

	/** what is set */
	String value();
}

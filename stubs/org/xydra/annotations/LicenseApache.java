/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents code taken from a project under the Apache License.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD })
public @interface LicenseApache {

	String copyright() default "";

	String project() default "";

	/** true if the code was changed after it was taken */
	boolean modified() default false;
}

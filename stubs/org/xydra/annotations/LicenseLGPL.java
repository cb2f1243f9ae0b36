/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents code taken from a project under the GNU LGPL.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface LicenseLGPL {

	/** e.g. "2.1" */
	String licenseVersion();
}

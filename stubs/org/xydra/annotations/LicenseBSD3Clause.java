/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents code taken from a project under the 3-clause BSD license.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface LicenseBSD3Clause {

	/** year and copyright owner */
	String yearOwner();

	/** when the code was taken */
	String dateRetrieved();
}

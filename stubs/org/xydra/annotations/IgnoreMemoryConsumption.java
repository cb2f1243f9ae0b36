/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose referenced objects should not be counted when measuring the memory
 * consumption of its owner (e.g. caches or shared structures).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IgnoreMemoryConsumption {
}

/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae.gaeutils;

/**
 * Limits of App Engine.
 */
public class GaeConstants {

	/** Largest payload of a push-queue task in bytes (100 KB) */
	public static final long MAX_GAE_TASk_PAYLOAD_SIZE = 100 * 1024;

}

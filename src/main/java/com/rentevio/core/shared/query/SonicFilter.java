package com.rentevio.core.shared.query;

import java.io.Serializable;

/**
 * Names the selection of events a cache chunk holds (kept with the deprecated day-chunk cache).
 */
public class SonicFilter implements Serializable {

	/**
	 * Kept fixed so cached chunks stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

}

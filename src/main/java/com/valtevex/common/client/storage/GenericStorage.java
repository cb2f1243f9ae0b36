package com.valtevex.common.client.storage;

import com.google.gwt.storage.client.Storage;

/**
 * Access to the HTML5 localStorage of the browser.
 */
public class GenericStorage {

	/**
	 * Removes all entries of the localStorage of this origin; does nothing if the browser has
	 * none.
	 */
	public static void clearAllLocalStorage() {
		final Storage storage = Storage.getLocalStorageIfSupported();
		// getLocalStorageIfSupported returns null when the browser has no localStorage.
		if(storage != null) {
			storage.clear();
		}
	}

}

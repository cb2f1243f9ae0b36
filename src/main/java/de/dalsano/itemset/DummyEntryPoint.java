package de.dalsano.itemset;

import com.google.gwt.core.client.EntryPoint;

/**
 * A dummy {@link EntryPoint} that does nothing when the module is loaded.
 */
public class DummyEntryPoint implements EntryPoint {

	/**
	 * Intentionally empty.
	 */
	@Override
	public void onModuleLoad() {
		
	}
}

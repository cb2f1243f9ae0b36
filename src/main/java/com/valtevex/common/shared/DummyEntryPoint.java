package com.valtevex.common.shared;

import com.google.gwt.core.client.EntryPoint;

/**
 * Empty GWT entry point.
 * 
 * 
 */
public class DummyEntryPoint implements EntryPoint {

	/**
	 * GWT calls this when the module loads; it is empty, so loading has no effect.
	 */
	@Override
	public void onModuleLoad() {
		// Intentionally does nothing.
	}
}

/*
 * Empty GWT entry point; loading the module runs no code.
 */
package com.rentevio.gaeserver.client;

import com.google.gwt.core.client.EntryPoint;

public class DummyEntryPoint implements EntryPoint {

	public DummyEntryPoint() {
	}

	@Override
	public void onModuleLoad() {
	}

}

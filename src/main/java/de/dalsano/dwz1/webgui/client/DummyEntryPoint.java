/*
 * GWT module entry point whose only action on load is to log an info message saying that the
 * client code runs.
 */
package de.dalsano.dwz1.webgui.client;

import com.google.gwt.core.client.EntryPoint;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class DummyEntryPoint implements EntryPoint {
	
	private static final Logger log = LoggerFactory.getLogger(DummyEntryPoint.class);

	@Override
	public void onModuleLoad() {
		log.info("GWT runs");
	}

}

package com.valtevex.common.client;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.valtevex.common.shared.ConfParamsValtevexCommonShared;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;

/**
 * valtevex-common-client - defaults of the GWT client: those of the shared code (with the client
 * debug mode) and the global {@link EventBus} (see {@link ClientApp#getEventBus()}).
 */
public class ConfParamsValtevexCommonClient implements IConfigProvider {

	@Override
	public void configureDefaults(final IConfig conf) {
		// Shared defaults go first, so the client values are added on top of them.
		new ConfParamsValtevexCommonShared().configureDefaults(conf);
		// Each call creates a new SimpleEventBus instance.
		conf.setDefault(EventBus.class, new SimpleEventBus(), true);
	}

}

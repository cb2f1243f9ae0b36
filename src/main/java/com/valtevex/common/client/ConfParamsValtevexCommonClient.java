package com.valtevex.common.client;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.valtevex.common.shared.ConfParamsValtevexCommonShared;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * valtevex-common-client - defaults of the GWT client: those of the shared code, the client debug
 * mode and the global {@link EventBus} (see {@link ClientApp#getEventBus()}).
 */
public class ConfParamsValtevexCommonClient implements IConfigProvider {

	@ConfType(Boolean.class)
	@ConfDoc("If true, uncaught client exceptions are also shown in an alert; set by URL parameter ?debug=debug")
	public static final String clientDebugMode = ConfParamsValtevexCommonShared.clientDebugMode;

	@Override
	public void configureDefaults(final IConfig conf) {
		new ConfParamsValtevexCommonShared().configureDefaults(conf);
		conf.setDefault(EventBus.class, new SimpleEventBus(), true);
	}

}

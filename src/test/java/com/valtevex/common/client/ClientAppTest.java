package com.valtevex.common.client;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.web.bindery.event.shared.EventBus;
import com.valtevex.common.shared.ConfParamsValtevexCommonShared;

import org.junit.Test;
import org.xydra.conf.IConfig;
import org.xydra.conf.impl.MemoryConfig;
import org.xydra.env.IEnvironment;

/**
 * The client boot (WebBaseEntryPoint): the URL's debug setting is put into the config first, then
 * the ClientApp applies the client defaults on the first app state change.
 */
public class ClientAppTest {

	@Test
	public void firstStateChangeAppliesClientDefaultsButKeepsTheDebugSetting() {
		final IConfig conf = new MemoryConfig();
		final IEnvironment env = new IEnvironment() {
			@Override
			public IConfig conf() {
				return conf;
			}
		};
		// ?debug=debug in the URL
		conf.setBoolean(ConfParamsValtevexCommonShared.clientDebugMode, true);
		// The app is created after the URL setting is in place, and its defaults must not
		// overwrite it.
		final ClientApp app = new ClientApp(env);
		app.onAppStateChange();

		// the one setting that the HTML5 inputs (Html5TextBoxAndAreaPart) read
		assertTrue(conf.getBoolean("x-debugMode"));
		final EventBus bus = conf.resolve(EventBus.class);
		// Resolving twice gives the same bus, so the bus is stored once, not created per call.
		assertSame(bus, conf.resolve(EventBus.class));

		// a later stage change does not apply the defaults again, so all code keeps the one bus
		app.onAppStateChange();
		assertSame(bus, conf.resolve(EventBus.class));
	}

}

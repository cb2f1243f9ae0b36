/*
 * Fills a config with GAE-specific defaults. It first runs the local common-server provider and
 * the Xydra server provider on the same config. It then binds instances: a thread initialiser, the
 * instance cache, the GAE SonicDB, the mail service, the crash-report user store and a server
 * message sender. Last, it binds the platform runtime and logger factory by class rather than by
 * instance.
 */
package com.valtevex.common.server.gae;

import com.valtevex.common.server.gae.mail.GaeMailUtils;
import com.valtevex.common.server.hooks.IThreadInitialiser;
import com.valtevex.common.server.local.ConfParamsValtevexCommonServerLocal;
import com.valtevex.common.server.services.LogMessageBus;
import com.valtevex.common.server.services.ServerMessageSender;
import com.valtevex.common.server.services.crashreport.CrashReportUserDb;
import com.valtevex.common.server.services.crashreport.ISendErrorMailService;
import com.valtevex.common.shared.services.ICrashReportUserDb;
import com.rentevio.core.shared.ISonicDB;
import com.rentevio.gaeserver.impl.GaeSonicDB;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.log.impl.jul.JulLoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;
import org.xydra.server.ConfParamsXydraServer;
import org.xydra.store.XydraPlatformRuntime;
import org.xydra.store.impl.gae.GaePlatformRuntime;
import org.xydra.store.impl.gae.InstanceContext;
import org.xydra.xgae.gaeutils.GaeTestfixer;

/**
 * Put env parameters / i.e. singletons and application wide objects that need a
 * config into the config.
 * 
 */
public class ConfParamsValtevexServerGae implements IConfigProvider {

	@Override
	public void configureDefaults(IConfig conf) {

		// Both base providers write into the same config before the GAE bindings below.
		new ConfParamsValtevexCommonServerLocal().configureDefaults(conf);
		new ConfParamsXydraServer().configureDefaults(conf);

		// Each run attaches the GAE test helper to the calling thread, so whatever calls this
		// initialiser decides which threads get that helper.
		conf.setInstance(IThreadInitialiser.class, new IThreadInitialiser() {

			@Override
			public void run() {
				GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
			}
		});

		// This one entry is stored under the plain string key "instanceCache" instead of a class
		// key, so lookups must use that same string.
		conf.setInstance("instanceCache", InstanceContext.getInstanceCache());

		conf.setInstance(ISonicDB.class, GaeSonicDB.INSTANCE);

		// The shared GaeMailUtils singleton is bound here, so config users and direct calls to
		// GaeMailUtils.instance() share one object.
		conf.setInstance(ISendErrorMailService.class, GaeMailUtils.instance());
		conf.setInstance(ICrashReportUserDb.class, new CrashReportUserDb());
		conf.setInstance(ServerMessageSender.class, new ServerMessageSender(new LogMessageBus()));

		// setClass binds implementation classes rather than ready instances, unlike the
		// setInstance calls above.
		conf.setClass(XydraPlatformRuntime.class, GaePlatformRuntime.class);

		conf.setClass(ILoggerFactorySPI.class, JulLoggerFactory.class);
	}

}

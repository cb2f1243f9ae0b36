/*
 * Static access point to a Guice Injector. setInjector stores one shared injector, and getInstance
 * and getServerMessageSender ask it for instances. setInjector must run first: otherwise
 * getInstance fails its assert when assertions are on, or calls getInstance on null when they are
 * off.
 */
package com.valtevex.common.server.services;

import com.google.inject.Injector;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * @deprecated better use Guice injection
 */
@Deprecated
public class Factory {

	private static final Logger log = LoggerFactory.getLogger(Factory.class);

	public static ServerMessageSender getServerMessageSender() {
		return getInstance(ServerMessageSender.class);
	}

	private static Injector injector;

	public static void setInjector(Injector injector) {
		
	
		Factory.injector = injector;
	}

	@Deprecated
	public static <T> T getInstance(Class<T> type) {
		assert injector != null : "Illegal state, no injector set";
		return injector.getInstance(type);
	}

	public static boolean hasInjector() {
		return injector != null;
	}

}

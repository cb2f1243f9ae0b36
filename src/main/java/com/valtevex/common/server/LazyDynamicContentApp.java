/*
 * Passes the Restless instance and the prefix on to ConfResource.restless; no other setup happens
 * here.
 */
package com.valtevex.common.server;

import com.valtevex.common.server.admin.ConfResource;

import org.xydra.restless.Restless;

/**
 * Registers the configuration resource with Restless.
 * 
 */
public class LazyDynamicContentApp {

	public static void restless(Restless restless, String prefix) {
		ConfResource.restless(restless, prefix);

	}

}

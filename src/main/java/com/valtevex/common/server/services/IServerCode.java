package com.valtevex.common.server.services;

import org.xydra.conf.IConfig;
import org.xydra.restless.Restless;

/**
 * Lifecycle hooks, in the order their docs describe: configureDefaults, then configureExplicit,
 * then init; beforeRequest and afterRequest wrap each request.
 */
@Deprecated
public interface IServerCode {

    
	
	/**
     * Environment is set. Sanity checks are done. This is the right time to set default config values.
     * 
     * @param conf
     */
	void configureDefaults(IConfig conf);

	/**
	 * Configuration is loaded from properties. This is the right time to add custom settings.
	 * 
	 * @param conf
	 */
	void configureExplicit(IConfig conf);

	/**
	 * Before Restless is called. All apps are ready to read config, not much
	 * else.
	 * 
	 * @param restless
	 */
	void init(Restless restless);

	/**
	 * Before the request starts. Dependencies to other apps should be available
	 * now.
	 */
	void beforeRequest();

	/**
	 * After the request ended.
	 */
	void afterRequest();

}

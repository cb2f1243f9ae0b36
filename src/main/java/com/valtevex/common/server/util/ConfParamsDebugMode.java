/*
 * Declares the DEBUG_MODE configuration key as a Boolean and gives it the default false when the
 * configuration asks for defaults.
 */
package com.valtevex.common.server.util;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * {@link IConfig} parameter for {@link DebugMode}.
 */
public class ConfParamsDebugMode implements IConfigProvider {
	
	/** The local server debugMode state */
	@ConfType(Boolean.class)
	@ConfDoc("The local server debugMode state")
	public static final String DEBUG_MODE = "DEBUG_MODE";
	
	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(DEBUG_MODE, Boolean.valueOf(false), true);
	}
	
}

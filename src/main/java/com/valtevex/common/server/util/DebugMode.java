package com.valtevex.common.server.util;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xydra.env.Env;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.HtmlUtils;
import org.xydra.restless.utils.SharedHtmlUtils;

/**
 * TODO move to Env; should work the same on client and server
 * 
 * A DebugMode that gets restless REST routes
 */
public class DebugMode {
	
	/**
	 * Add restless routes
	 * 
	 * @param restless
	 * @param urlPrefix
	 */
	public static void restless(Restless restless, String urlPrefix) {
		// Mode is optional; without it the page only shows the current state.
		restless.addMethod(urlPrefix + "/debugmode", "GET", DebugMode.class, "index", true, new RestlessParameter("mode", null));
		
		// The configured value overrides the static default when the routes are set up.
		DEBUG_MODE = Env.get().conf().getBoolean(ConfParamsDebugMode.DEBUG_MODE);
		
	}
	
	@SuppressWarnings("unused")
	public static void index(String debugMode, HttpServletResponse response) throws IOException {
		if(debugMode != null) {
			// only on or off supported
			boolean debug = Boolean.parseBoolean(debugMode);
			// Any value other than "true", ignoring case, turns debug mode off.
			setDebug(debug);
		}
		
		Writer w = HtmlUtils.startHtmlPage(response, "Debug Mode");
		
		w.write("Debug mode is now " + on());
		w.write(". Set it to ");
		w.write(SharedHtmlUtils.link("debugmode?mode=false", "false"));
		w.write(" | ");
		w.write(SharedHtmlUtils.link("debugmode?mode=true", "true"));
		
		HtmlUtils.endHtmlPage(w);
	}
	
	// FIXME to be moved to env/conf
	private static boolean DEBUG_MODE = false;
	
	/**
	 * @return the {@link #DEBUG_MODE}, which is switched on/off by the url
	 *         "/admin/debugmode?mode=true" or ...=false
	 */
	public static boolean isOn() {
		return DEBUG_MODE;
	}

	/**
	 * Deprecated. Use {@link #isOn()} instead.
	 * 
	 * @return the {@link #DEBUG_MODE}, which is switched on/off by the url
	 *         "/admin/debugmode?mode=true" or ...=false
	 */
	@Deprecated
	public static boolean on() {
		return DEBUG_MODE;
	}
	
	public static void setDebug(boolean state) {
		// Keeps the static flag and the configuration in step.
		DEBUG_MODE = state;
		// FIXME does this setting for the session belong into Env?
		Env.get().conf().set(ConfParamsDebugMode.DEBUG_MODE, state);
	}
	
}

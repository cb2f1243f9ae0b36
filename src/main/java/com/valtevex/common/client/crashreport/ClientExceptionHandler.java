/*
 * Installed as GWT's uncaught exception handler, it logs each exception and its umbrella causes,
 * shows an alert in debug mode, and passes the report with any captured console logs to
 * ClientErrorHandlingUtils.handleError, which posts it and reboots the app.
 */
package com.valtevex.common.client.crashreport;

import com.valtevex.common.shared.ConfParamsValtevexCommonShared;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.web.bindery.event.shared.UmbrellaException;

import org.xydra.env.IEnvironment;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.util.SharedExceptionUtils;
import org.xydra.log.util.listener.RememberLogListener;

/**
 * Logs uncaught client exceptions and reports them via
 * {@link ClientErrorHandlingUtils}. See
 * {@link GWT#setUncaughtExceptionHandler(GWT.UncaughtExceptionHandler)}
 */
public class ClientExceptionHandler implements GWT.UncaughtExceptionHandler {
	
	/**
	 * Shared by all instances; each constructor with rememberLogs true replaces it and adds
	 * another listener to LoggerFactory.
	 */
	public static RememberLogListener rememberLogListener = null;
	
	private final Logger log;
	
	private final IEnvironment env;
	
	public ClientExceptionHandler(IEnvironment env, Logger log, boolean rememberLogs) {
		this.env = env;
		this.log = log;
		if(rememberLogs) {
			ClientExceptionHandler.rememberLogListener = new RememberLogListener(Logger.Level.Debug);
			LoggerFactory.addLogListener(ClientExceptionHandler.rememberLogListener);
		}
	}
	
	@Override
	public void onUncaughtException(Throwable throwable) {
		
		String text = "JS exception in Favr: " + "\n" + SharedExceptionUtils.toString(throwable);
		this.log.error(text, throwable);
		if(throwable instanceof UmbrellaException) {
			UmbrellaException ue = (UmbrellaException)throwable;
			for(Throwable cause : ue.getCauses()) {
				// Causes equal to the outer exception were already logged above, so only a note is
				// written.
				if(cause.equals(throwable))
					this.log.info("Nested in Umbrella: Same exception as already reported.");
				else
					this.log.error("Additional exception in umbrella: " + cause.getMessage(), cause);
			}
		}
		
		if(this.env.conf().getBoolean(ConfParamsValtevexCommonShared.clientDebugMode)) {
			Window.alert("JS error: " + text.substring(0, Math.min(text.length(), 800)) + " " + "\n"
			        + "Cause: " + throwable);
		}
		
		// No script line is known here, so null is passed, and the captured logs are read at the
		// moment of the error.
		ClientErrorHandlingUtils.handleError(this.env, text, "unknown", null, rememberLogListener == null ? null
		        : rememberLogListener.getLogs());
	}
	
}

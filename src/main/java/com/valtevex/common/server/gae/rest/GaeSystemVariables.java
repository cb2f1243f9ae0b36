/*
 * Exposes a GET route that prints four App Engine system properties as key=value lines in UTF-8
 * plain text.
 */
package com.valtevex.common.server.gae.rest;

import com.google.appengine.api.utils.SystemProperty;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;

public class GaeSystemVariables {
	
	private static final Logger log = LoggerFactory.getLogger(GaeSystemVariables.class);
	
	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/gaesystemvariables", "GET", GaeSystemVariables.class,
		        "get", true);
	}
	
	public void get(IRestlessContext rc, HttpServletRequest req, HttpServletResponse res)
	        throws IOException {
		res.setContentType("text/plain");
		res.setCharacterEncoding("utf-8");
		Writer w = new OutputStreamWriter(res.getOutputStream(), "utf-8");
		// A property that is not set prints as "null", because string concatenation renders a null
		// value that way.
		w.write("applicationId=" + System.getProperty(SystemProperty.applicationId.key()) + "\n");
		w.write("applicationVersion="
		        + System.getProperty(SystemProperty.applicationVersion.key()) + "\n");
		w.write("environment=" + System.getProperty(SystemProperty.environment.key()) + "\n");
		w.write("version=" + System.getProperty(SystemProperty.version.key()) + "\n");
		// The writer wraps the response stream and is never closed, so this flush is what pushes
		// its buffered text into the response.
		w.flush();
	}
}

/*
 * Plain-text diagnostics endpoint at prefix/systemvariables. It writes the JVM class path, then
 * details from the servlet context Restless was initialised with: the attribute names, the root
 * resource paths, the server info and one platform attribute. Each value goes on its own '*
 * name=value' line.
 */
package com.valtevex.common.server.rest;

import com.valtevex.common.shared.util.CollectionUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;

public class SystemVariables {
	
	private static final Logger log = LoggerFactory.getLogger(SystemVariables.class);
	
	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/systemvariables", "GET", SystemVariables.class, "get", true);
	}
	
	public void get(IRestlessContext rc, HttpServletRequest req, HttpServletResponse res) throws IOException {
		
		res.setContentType("text/plain");
		res.setCharacterEncoding("utf-8");
		
		// The raw output stream is wrapped in an explicit UTF-8 writer to match the declared
		// encoding. This writer buffers and is never closed, so the final flush is what sends the
		// text.
		Writer w = new OutputStreamWriter(res.getOutputStream(), "utf-8");
		
		w.write("* java.class.path=" + System.getProperty("java.class.path") + "\n");
		ServletContext sc = rc.getRestless().getServletContextFromInit();
		
		w.write("* sc.attributes=" + CollectionUtils.toString(sc.getAttributeNames()) + "\n");
		w.write("* sc.getResourcePaths=" + CollectionUtils.toString(sc.getResourcePaths("/")) + "\n");
		w.write("* sc.getServerInfo=" + sc.getServerInfo() + "\n");
		// Prints null when the servlet context has no such attribute.
		w.write("* sc(com.google.apphosting.runtime.jetty.APP_VERSION_CONTEXT_ATTR)="
				+ sc.getAttribute("com.google.apphosting.runtime.jetty.APP_VERSION_CONTEXT_ATTR") + "\n");
		
		w.flush();
	}
	
}

/*
 * Registers an admin page that writes a memory report. It starts with a heap summary from the Java
 * runtime and follows with Memspace statistics for the servlet context. Those statistics use the
 * fraction query parameter, which defaults to 0.25.
 */
package com.valtevex.common.server.memspace;

import com.valtevex.common.server.hooks.IThreadInitialiser;

import de.dalsano.memspace.Memspace;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.HtmlUtils;

public class MemspaceResource {

	private static final Logger log = LoggerFactory.getLogger(MemspaceResource.class);

	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/memspace/", "GET", MemspaceResource.class, "index", true,
				new RestlessParameter("fraction", "0.25"));
	}

	public void index(String fraction, HttpServletRequest req, HttpServletResponse res, Restless r) throws IOException {
		// init
		IThreadInitialiser ti = Env.get().conf().tryToResolve(IThreadInitialiser.class);
		if (ti != null) {
			// used to reset threadlocals
			ti.run();
		}

		// The fraction is parsed before any output is written. A non-numeric value such as 'abc'
		// therefore throws NumberFormatException before a page is started.
		Double frac = Double.parseDouble(fraction);

		Writer w = HtmlUtils.startHtmlPage(res, "Memspace with ?fraction=" + fraction);
		MemspaceViaRuntime.writeMemoryAnalysis(w);
		w.write("<h2>Memspace with ?fraction=" + fraction + "</h2>");
		// The fraction and the single-entry class-name array are handed to Memspace unchanged.
		Memspace.writeStats(r.getServletContext(), frac, new String[] { "org.xydra.store.StatsPersistence" }, w);
		HtmlUtils.endHtmlPage(w);
	}
}

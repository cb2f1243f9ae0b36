/*
 * Serves the not-found response. When runLocal is set, a request whose path info starts with one
 * of the staticPathPrefixes is passed to the container's default servlet instead. Otherwise a 404
 * page is written with no caching, containing the HTML-escaped request URI, and the writer is
 * closed.
 */
package com.valtevex.common.server.rest;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.utils.ServletUtils;

/**
 * Error 404 resource handler, serves a plain 404 page.
 */
@RequireConf({ "runLocal", "staticPathPrefixes" })
public class Error404Resource {
	
	private static final Logger log = LoggerFactory.getLogger(Error404Resource.class);
	
	public static void error404(IRestlessContext context) throws IOException {

		HttpServletRequest req = context.getRequest();

		// if run on localhost, allow static paths via dev app server
		if (Env.get().conf().getBoolean("runLocal")) {
			Set<String> staticPrefixes = Env.get().conf().getStringSet("staticPathPrefixes");
			for (String staticPrefix : staticPrefixes) {
				// Path info can be null, hence the check. Matching is a plain prefix test, so
				// '/static' matches both '/static/app.js' and '/staticfoo'.
				if (req.getPathInfo() != null && req.getPathInfo().startsWith(staticPrefix)) {
					context.getRestless().delegateToDefaultServlet(req, context.getResponse());
					return;
				}
			}
		}
		Set<String> staticPaths = Env.get().conf().getStringSet("staticPathPrefixes");
		log.trace("static paths are = " + staticPaths);
		
		String uri = req.getRequestURI();
		
		log.warn("Serving 404 for '" + uri + "'");
		
		// 404 means never cache!
		ServletUtils.headers(context.getResponse(), 404, 0, "text/html");
		
		Writer w = context.getResponse().getWriter();
		
		// The URI is escaped because it comes straight from the request. For example, '<b>' is
		// written as '&lt;b&gt;'.
		w.write("Page not found: " + escapeHtml(uri));
		
		w.flush();
		w.close();
	}
	
	/** Escapes the characters that would let the URI be read as markup. */
	private static String escapeHtml(String s) {
		// A missing URI is shown as the text null, the same as string concatenation of a null
		// value would give.
		if (s == null) {
			return "null";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
	
}

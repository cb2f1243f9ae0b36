/*
 * Handles GET requests under /_ah/ and ignores the prefix. It logs the command path segment and
 * hands the request unchanged to the container's default servlet.
 */
package com.valtevex.common.server.rest;

import java.io.IOException;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;

public class UnderscoreAhResource {

	private static final Logger log = LoggerFactory.getLogger(UnderscoreAhResource.class);

	public static void restless(Restless restless, String prefix) {
		restless.addMethod("/_ah/{cmd}", "GET", UnderscoreAhResource.class, "ah", false,
				new RestlessParameter("cmd"));
	}

	public static void ah(String cmd, IRestlessContext context) throws IOException {
		log.info("AH: " + cmd);
		// Nothing is written here; the default servlet produces the whole response.
		context.getRestless().delegateToDefaultServlet(context.getRequest(), context.getResponse());
	}

}

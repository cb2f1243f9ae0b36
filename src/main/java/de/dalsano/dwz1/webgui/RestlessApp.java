/*
 * Entry points for the Restless framework: registers all routes through Router and writes a
 * plain-text 404 body naming the requested URI.
 */
package de.dalsano.dwz1.webgui;

import java.io.IOException;

import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessUtils;

public class RestlessApp {

	public static void restless(Restless restless, String rootPath) {
		Router.restless(restless, "");
	}

	public static void error404(final IRestlessContext context)
			throws IOException {
		context.getResponse().setContentType("text/plain; charset=UTF-8");
		// nosniff makes browsers keep text/plain instead of guessing another type.
		context.getResponse().setHeader("X-Content-Type-Options", "nosniff");
		context.getResponse()
				.getWriter()
				.write("Error 404 for request URI '"
						+ RestlessUtils.getFullRequestUri(context.getRequest())
						+ "'" + "\n\nReported via RestlessApp");
	}

}

/*
 * Serves the current environment configuration as plain text on a GET route under the given prefix
 * at "/conf", writing the result of the config's toString directly to the response.
 */
package com.valtevex.common.server.admin;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xydra.env.Env;
import org.xydra.restless.Restless;
import org.xydra.restless.utils.ServletUtils;

public class ConfResource {

	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/conf", "GET", ConfResource.class, "conf", true);
	}

	/**
	 * @param res
	 * @throws IOException
	 */
	public static void conf(HttpServletResponse res) throws IOException {
		ServletUtils.headers(res, "text/plain");
		Writer w = res.getWriter();
		w.write(Env.get().conf().toString());
		// Closing the writer ends the response body, so nothing can be written after it.
		w.close();
	}

}

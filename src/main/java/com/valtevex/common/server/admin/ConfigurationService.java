/*
 * Provides an admin settings page and loads servlet init parameters into the environment config.
 * The restless method first copies every web.xml init parameter into the config and only then
 * registers the GET "/settings" route. On each request, showSettings renders toHTML, which has two
 * definition lists: time values read from TimeProvider, and the raw config map, which by then
 * includes the copied parameters.
 */
package com.valtevex.common.server.admin;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.restless.Restless;
import org.xydra.restless.utils.SharedHtmlUtils;

/**
 * Show settings
 * 
 */
public class ConfigurationService {

	public static void restless(Restless restless, String prefix) {
		// The copy happens once, when routes are registered, so init parameters are in the config
		// before any request reaches the settings page.
		addParamsFromWebXml(restless, Env.get().conf());
		restless.addMethod(prefix + "/settings", "GET", ConfigurationService.class, "showSettings", true);
	}

	public static void addParamsFromWebXml(Restless restless, IConfig conf) {
		for(Map.Entry<String, String> e : restless.getWebXmlInitParameter().entrySet()) {
			// Each copied key and value is echoed to standard output.
			System.out.println("Adding '" + e.getKey() + "'='" + e.getValue() + "'");
			conf.setStrings(e.getKey(), e.getValue());
		}
	}

	/**
	 * Show settings in browser
	 * 
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	public void showSettings(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The encoding is set before getWriter is first called, because the writer's charset is
		// fixed at that point.
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html");
		resp.getWriter().println(toHTML());
		resp.getWriter().flush();
		resp.getWriter().close();
	}

	public static String toHTML() {
		StringBuffer html = new StringBuffer();
		html.append("<h4>Processed values</h4>");
		// A HashMap does not keep insertion order, so the three processed entries can appear in
		// any order.
		Map<String, String> defined = new HashMap<String, String>();
		defined.put("is faketime? (read-only)", "" + TimeProvider.isFakeTime());
		defined.put("time millis (read-only)", "" + TimeProvider.getCurrentTimeInMillis());
		defined.put("time nice (read-only)", "" + TimeProvider.getCurrentTime());
		html.append(SharedHtmlUtils.toDefinitionList(defined));

		html.append("<h4>Raw values</h4>");
		html.append(SharedHtmlUtils.toDefinitionList(Env.get().conf().asMap()));
		return html.toString();
	}

}

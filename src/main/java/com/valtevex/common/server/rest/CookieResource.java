/*
 * Serves a page listing the cookies of the current request: restless maps GET on prefix +
 * "/cookies" to index, which opens an HTML page, copies each cookie name and value XML-encoded
 * into a map, writes that map as a definition list and then ends the page.
 */
package com.valtevex.common.server.rest;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.core.serialize.xml.XmlEncoder;
import org.xydra.restless.Restless;
import org.xydra.restless.utils.HtmlUtils;
import org.xydra.restless.utils.ServletUtils;
import org.xydra.restless.utils.SharedHtmlUtils;

/**
 * Admin page that displays all cookies which the browser sends to the server.
 */
public class CookieResource {

	public static void restless(final Restless restless, final String prefix) {
		restless.addMethod(prefix + "/cookies", "GET", CookieResource.class, "index", true);
	}

	public static void index(final HttpServletRequest req, final HttpServletResponse res) throws IOException {
		Writer w = HtmlUtils.startHtmlPage(res, "Cookies");
		w.write("<h2>Cookies sent by your browser</h2>");
		// cookies come from the client, so they are escaped
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps the entries in the order that getCookiesAsMap iterates them.
		for(Map.Entry<String, String> e : ServletUtils.getCookiesAsMap(req).entrySet()) {
			cookies.put(XmlEncoder.encode(e.getKey()), XmlEncoder.encode(e.getValue()));
		}
		w.write(SharedHtmlUtils.toDefinitionList(cookies));
		HtmlUtils.endHtmlPage(w);
	}

}

/*
 * Builds the common admin dashboard. restless registers the dashboard index at the prefix root,
 * together with the debug-mode, memspace and cookie resources, then logs how long that
 * registration took. index wraps showGui in an HTML page. showGui writes a style block, a heading
 * with the instance id and three ordered lists of admin links. The link targets are literal paths
 * starting with /admin and do not use the prefix passed to restless.
 */
package com.valtevex.common.server.rest;

import static org.xydra.restless.utils.SharedHtmlUtils.link;
import static org.xydra.restless.utils.SharedHtmlUtils.toOrderedList;

import com.valtevex.common.server.memspace.MemspaceResource;
import com.valtevex.common.server.util.DebugMode;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xydra.common.NanoClock;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.Restless;
import org.xydra.restless.utils.HtmlUtils;
import org.xydra.store.XydraRuntime;

public class CommonAdminDashboardResource {
	
	private static final Logger log = LoggerFactory.getLogger(CommonAdminDashboardResource.class);
	
	public static void restless(Restless restless, String prefix) {
		// The clock starts before the first registration, so the logged stats cover all four
		// registration calls.
		NanoClock c = new NanoClock().start();
		restless.addMethod(prefix + "/", "GET", CommonAdminDashboardResource.class, "index", true);
		
		DebugMode.restless(restless, prefix);
		
		MemspaceResource.restless(restless, prefix);
		
		CookieResource.restless(restless, prefix);
		
		c.stop("CommonAdminDashboardResource.restless");
		
		log.debug("Init " + c.getStats());		
	}
	
	/**
	 * Writes only body markup. Opening and closing the HTML page is left to the caller, as index
	 * does.
	 */
	public static void showGui(Writer w) throws IOException {
		addCommonStyle(w);
		w.write("<h2>Common Admin on instance " + XydraRuntime.getInstanceId() + "</h2>");
		
		w.write("Locale override via '?locale=en or' 'locale=de' or 'locale=debug' <br />");
		w.write("Test locally with another domain name, e.g. http://localhost:8766/?X-HTTP-Host-Override=myapp.example<br />");
		
		// Each link(path, label) call becomes one list item. The first link has no label, so it
		// shows only its path.
		w.write(toOrderedList(link("/admin/restless/"),
				link("/admin/cookies",
						"Display all cookies which your browsers sents to the server"),
				link("/admin/debugmode", "Configure debug mode of instance"),
				link("/admin/settings", "Server settings"),
				link("/admin/faketime", "Faketime"),
				link("/echo", "Echo current time to verify basic functionality"),
				link("/admin/memspace", "Memory analysis of persistence"),
				link("/admin/datalog", "Data logger"),
				link("/admin/errortest", "Error tester (generate errors)")
				));
		
		w.write("<h3>Xydra</h3>");
		w.write(toOrderedList(link("/admin/xydra/model?model=mainModel", "Browse mainModel"),
				link("/admin/bugtrace", "Xydra Java bugtrace")));
		
		w.write("<h3>Only on AppEngine</h3>");
		// The last entry is plain text joined with a link rather than a single link call.
		w.write(toOrderedList(
				link("/admin/gaeconf", "GAE config"),
				link("/admin/gaeinfo", "Shows generic info about GAE runtime environment"),
				link("/admin/send/mail", "Send test emails via AppEngine"),
				link("http://appspot.com"),
				link("/admin/gaemyadmin", "GAE MY ADMIN (experimental)"),
				"Only when running AppEngine on localhost via 'mvn gae:run -P gae': "
						+ link("http://localhost:8080/_ah/admin")
				));
		
	}
	
	/**
	 * Makes forms display inline so that several small forms can share one line of a page.
	 */
	public static void addCommonStyle(Writer w) throws IOException {
		w.write("<style>\n" +
				"form { display:inline; } \n" +
				"</style>");
	}
	
	public void index(HttpServletResponse res) throws IOException {
		// The instance id appears both in the page title here and in the heading that showGui
		// writes.
		Writer w = HtmlUtils.startHtmlPage(res, "Common Admin on instance " + XydraRuntime.getInstanceId());
		showGui(w);
		HtmlUtils.endHtmlPage(w);
	}
	
}

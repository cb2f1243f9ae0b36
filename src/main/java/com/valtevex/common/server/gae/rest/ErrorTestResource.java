/*
 * Registers an admin page that can deliberately run past the request deadline. The GET handler
 * shows a link that calls the same page with error=deadline, and on that value it runs the
 * deadline generator before it finishes the page.
 */
package com.valtevex.common.server.gae.rest;

import com.valtevex.common.server.gae.util.GaeExceptionUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.HtmlUtils;
import org.xydra.restless.utils.ServletUtils;
import org.xydra.restless.utils.SharedHtmlUtils;

public class ErrorTestResource {
	
	/**
	 * The path is the prefix followed by "/errortest"; the link below points to "/admin/errortest".
	 */
	public static void restless(Restless restless, String prefix) {
		// The "error" parameter defaults to "none" when absent.
		restless.addMethod(prefix + "/errortest", "GET", ErrorTestResource.class, "index", true,
		        new RestlessParameter("error", "none"));
	}
	
	public static void index(String error, HttpServletRequest req, HttpServletResponse res)
	        throws IOException {
		ServletUtils.headers(res, "text/html");
		Writer w = HtmlUtils.startHtmlPage(res, "Error Test");
		w.write("Choose your error:<br />");
		Map<String, String> map = new HashMap<String, String>();
		map.put("DeadlineExceeded", SharedHtmlUtils.link("/admin/errortest?error=deadline"));
		// The generator runs after the page header is written, so its progress text appears above
		// the link list.
		if(error.equals("deadline")) {
			GaeExceptionUtils.generateGaeDeadlineExceededException(w);
		}
		
		w.write(SharedHtmlUtils.toDefinitionList(map));
		HtmlUtils.endHtmlPage(w);
	}
	
}

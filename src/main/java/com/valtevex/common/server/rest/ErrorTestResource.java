/*
 * Admin page for producing errors on purpose. It lists links back to itself with error=npe or
 * error=oom. When one of those values arrives, it triggers the matching failure through
 * ExceptionUtils before the link list is written. The default value 'none' only shows the list.
 */
package com.valtevex.common.server.rest;

import static org.xydra.restless.utils.SharedHtmlUtils.link;
import static org.xydra.restless.utils.SharedHtmlUtils.toDefinitionList;

import com.valtevex.common.server.util.ExceptionUtils;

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

public class ErrorTestResource {
	
	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/errortest", "GET", ErrorTestResource.class, "index", true, new RestlessParameter("error",
				"none"));
	}
	
	public static void index(String error, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		
		// Headers and the page start are written first, so a triggered error interrupts a page
		// that is already partly written.
		ServletUtils.headers(res, "text/html");
		Writer w = HtmlUtils.startHtmlPage(res, "Error Test");
		w.write("Choose your error:<br />");
		Map<String, String> map = new HashMap<String, String>();
		{
			
			map.put("NullPointerException", link("/admin/errortest?error=npe"));
			// Matching uses equals, so 'NPE' in upper case does nothing.
			if (error.equals("npe")) {
				ExceptionUtils.generateNullPointerException();
			}
		}
		{
			
			map.put("OutOfMemory", link("/admin/errortest?error=oom"));
			if (error.equals("oom")) {
				ExceptionUtils.generateOutOfMemoryError(w);
			}
		}
		
		// A HashMap keeps no order, so the two entries may appear in either order.
		w.write(toDefinitionList(map));
		
		HtmlUtils.endHtmlPage(w);
	}
	
}

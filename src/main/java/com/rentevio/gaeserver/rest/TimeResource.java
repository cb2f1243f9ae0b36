/*
 * Reports the server clock, in milliseconds since 1970, on /time and /v2/time over GET and POST.
 * time_v1 writes the bare number, while time_v2 writes a JSON object with time, apiversion and
 * mood fields. Both reject an invalid callback with a 400, and otherwise they wrap the body in the
 * callback when one is given.
 */
package com.rentevio.gaeserver.rest;

import org.json.JSONException;
import org.json.JSONWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.ServletUtils;

/**
 * Get server time in JSON-P
 * 
 * See http://en.wikipedia.org/wiki/JSONP
 */
public class TimeResource extends SonicResource {
	
	private static final Logger log = LoggerFactory.getLogger(TimeResource.class);
	
	/**
	 * Dotted JavaScript identifiers such as 'cb' or 'a.b_1' pass, and any other text, including
	 * 'cb()', is rejected.
	 */
	private static final Pattern CALLBACK_NAME = Pattern
	        .compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	
	private static boolean isValidCallback(String callback) {
		return CALLBACK_NAME.matcher(callback).matches();
	}
	
	public static void restless(Restless restless, boolean allowAll) {
		
		RestlessParameter[] timeParams = new RestlessParameter[] {
		        new RestlessParameter(CALLBACK, null), };
		
		restless.addMethod("/time", "GET", TimeResource.class, "time_v1", !allowAll, timeParams);
		restless.addMethod("/time", "POST", TimeResource.class, "time_v1", !allowAll, timeParams);
		
		restless.addMethod("/v2/time", "GET", TimeResource.class, "time_v2", !allowAll, timeParams);
		restless.addMethod("/v2/time", "POST", TimeResource.class, "time_v2", !allowAll, timeParams);
	}
	
	public static void time_v1(HttpServletResponse res, String callback) throws IOException {
		if(isDefined(callback) && !isValidCallback(callback)) {
			res.sendError(400, "Your 'callback' is not a valid JavaScript function name.");
			return;
		}
		ServletUtils.headers(res, 200, -1, "application/json");
		Writer w = res.getWriter();
		long now = System.currentTimeMillis();
		if(isDefined(callback)) {
			w.write("/**/" + callback + "(" + now + ")");
		} else {
			w.write(now + "");
		}
		w.flush();
		w.close();
		log.info("Time at server reported as " + now);
	}
	
	public static void time_v2(HttpServletResponse res, String callback) throws IOException,
	        JSONException {
		if(isDefined(callback) && !isValidCallback(callback)) {
			res.sendError(400, "Your 'callback' is not a valid JavaScript function name.");
			return;
		}
		ServletUtils.headers(res, 200, -1, "application/json");
		Writer w = res.getWriter();
		long now = System.currentTimeMillis();
		
		StringWriter sw = new StringWriter();
		new JSONWriter(sw)
		        .object()
		        .key("time").value(now)
		        .key("apiversion").value("2")
		        .key("mood").value(":-)")
		        .endObject();
		
		if(isDefined(callback)) {
			w.write("/**/" + callback + "(" + sw.getBuffer() + ")");
		} else {
			w.write(sw.getBuffer() + "");
		}
		
		w.flush();
		w.close();
		log.info("Time at server reported as " + now);
	}
}

/*
 * Records one event per request on /post and /v2/send, over GET and POST, and echoes it back. send
 * validates any JSONP callback, resolves the event time, fills a SonicEvent builder from the named
 * parameters and copies every other request parameter in as extension data. When latitude or
 * longitude is missing, it falls back to the App Engine city header for both. The finished event
 * goes to the shared database's receiveEvent. The reply is either a JSONP call with true or an
 * HTML page showing the escaped event JSON.
 */
package com.rentevio.gaeserver.rest;

import com.rentevio.core.shared.impl.memory.SonicEvent;
import com.rentevio.core.shared.rest.ISonicREST_API;
import com.rentevio.gaeserver.impl.GaeSonicDB;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.ServletUtils;
import org.xydra.xgae.gaeutils.GaeTestfixer;

public class SendResource extends SonicResource {
	
	public static final String EXT_LATITUDE = "latitude";
	public static final String EXT_LONGITUDE = "longitude";
	private static final Logger log = LoggerFactory.getLogger(SendResource.class);
	
	private static final Pattern CALLBACK_NAME = Pattern
	        .compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	
	private static boolean isValidCallback(String callback) {
		return CALLBACK_NAME.matcher(callback).matches();
	}
	
	public static final Set<String> DEFINED_URL_KEYS = new HashSet<String>();
	
	static {
		for(String s : ISonicREST_API.RESERVED_KEYS) {
			DEFINED_URL_KEYS.add(s);
		}
	}
	
	public static void restless(Restless restless, boolean allowAll) {
		// subject and action are declared without a default, while category defaults to 'world'
		// and source defaults to 'lazyclient'.
		RestlessParameter[] sendParams = new RestlessParameter[] {
		        new RestlessParameter("subject"),
		        // milliseconds since 1970
		        new RestlessParameter("when", null),
		        new RestlessParameter("category", "world"),
		        new RestlessParameter("action"),
		        new RestlessParameter("label", null),
		        new RestlessParameter("source", "lazyclient"),
		        new RestlessParameter("uniqueid", null),
		        
		        // optional callback (JSONP)
		        new RestlessParameter(CALLBACK, null) };
		
		restless.addMethod("/post", "GET", SendResource.class, "send", !allowAll, sendParams);
		restless.addMethod("/post", "POST", SendResource.class, "send", !allowAll, sendParams);
		
		restless.addMethod("/v2/send", "GET", SendResource.class, "send", !allowAll, sendParams);
		restless.addMethod("/v2/send", "POST", SendResource.class, "send", !allowAll, sendParams);
	}
	
	// LATER add API for querying all categories
	
	public static void send(String subject,
	        String whenStr,
	        String category,
	        String action,
	        String label,
	        String source,
	        String uniqueId,
	        String callback,
	        IRestlessContext ctx
	) throws IOException {
		
		GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
		
		if(isDefined(callback) && !isValidCallback(callback)) {
			ctx.getResponse().sendError(400,
			        "Your 'callback' is not a valid JavaScript function name.");
			return;
		}
		
		// The server clock serves both as the reference for the future-time log and as the
		// fallback event time.
		long now = System.currentTimeMillis();
		
		StringBuilder errors = new StringBuilder();
		
		long when = 0;
		
		if(isDefined(whenStr)) {
			try {
				// A 'when' that is missing, unparsable or exactly 0 leaves when at 0, and the
				// check below then replaces it with now. A parse failure is also logged and
				// appended to errors, and a future time is only logged, not rejected.
				when = Long.parseLong(whenStr);
				
				if(when > now) {
					log.info("Your event is in the future. Funky.");
				}
				
			} catch(NumberFormatException e) {
				String msg = "Could not parse '" + whenStr
				        + "' as a long. Using current system time for event date.";
				log.debug(msg);
				errors.append(msg);
			}
		}
		
		// apply default if this still has no value
		if(when == 0) {
			when = now;
		}
		
		// create the event builder for the given time
		SonicEvent.SeBuilder builder = SonicEvent.create(when);
		
		// An IllegalArgumentException from any setter becomes a 400 with its message, and the
		// event is not stored.
		try {
			builder.action(action);
			builder.category(category);
			builder.source(source);
			builder.subject(subject);
			builder.label(label);
			
			// may be 'null'
			if(uniqueId != null) {
				builder.uniqueId(uniqueId);
			}
			
		} catch(IllegalArgumentException e) {
			log.info("some invalid params", e);
			HttpServletResponse res = ctx.getResponse();
			res.sendError(400, e.getMessage());
			return;
		}
		
		Map<String,String[]> paraMap = ctx.getRequest().getParameterMap();
		
		// Parameters outside DEFINED_KEYS become extension data, and only the first value of each
		// is used, so '?x=1&x=2' keeps '1'. A failure for one key is logged and does not stop the
		// others.
		for(Map.Entry<String,String[]> e : paraMap.entrySet()) {
			String key = e.getKey();
			if(!DEFINED_KEYS.contains(key)) {
				String value = null;
				try {
					value = e.getValue()[0];
					builder.withParam(key, value);
				} catch(Throwable t) {
					log.warn("Could not add '" + key + "'='" + value + "'", t);
				}
			}
		}
		
		// infer lat:long from the App Engine location header
		String lat = builder.getExtensionDataValue(EXT_LATITUDE);
		String lon = builder.getExtensionDataValue(EXT_LONGITUDE);
		
		// A header value of 'a,b' gives latitude 'a' and longitude 'b', and both are written
		// through withParam. A value that does not split into exactly two comma-separated parts is
		// ignored.
		if(lat == null || lon == null) {
			// format: lat,long
			String latlong = ctx.getRequest().getHeader(X_AppEngine_CityLatLong);
			log.trace("Found no valid latlong yet, parsing '" + latlong + "'");
			
			if(latlong != null) {
				String[] parts = latlong.split(",");
				if(parts.length == 2) {
					lat = parts[0];
					lon = parts[1];
					builder.withParam(EXT_LATITUDE, lat);
					builder.withParam(EXT_LONGITUDE, lon);
					log.trace("Parsed lat:'" + lat + "' and long:'" + lon + "'");
				}
			}
		}
		
		SonicEvent se = builder.build();
		
		GaeSonicDB.INSTANCE.receiveEvent(se);
		
		log.info("Recorded " + se.toJsonObject());
		
		HttpServletResponse res = ctx.getResponse();
		
		Writer w;
		
		if(isDefined(callback)) {
			ServletUtils.headers(res, 200, -1, "application/json");
			w = res.getWriter();
			w.write("/**/" + callback + "(true)");
		} else {
			ServletUtils.headers(res, 200, -1, "text/html");
			w = res.getWriter();
			w.write("<h3>Event logged.</h3>" + "You sent: <br/><pre> "
			        + escapeHtml(String.valueOf(se.toJsonObject())) + "</pre><br />");
			
		}
		w.flush();
		w.close();
	}
	
	/** Escapes the characters that would let echoed request data form HTML markup */
	private static String escapeHtml(String s) {
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again. For example, '<a&b>' becomes '&lt;a&amp;b&gt;'.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/** Defensive code - fix timestamps given in seconds instead of milliseconds */
	private static final long VERY_OLD = 1500000000; // Fri Jul 14 02:40:00 UTC
	                                                 // 2017
	
	private static final String X_AppEngine_CityLatLong = "X-AppEngine-CityLatLong";
	
	/**
	 * Values below VERY_OLD are treated as seconds and multiplied by 1000, so 1339914855 becomes
	 * 1339914855000, while 1339914855000 is returned unchanged. Negative inputs are multiplied as
	 * well.
	 */
	public static long fixUnixTimeInMilliseconds(long suspiciousFuturePastTime) {
		if(suspiciousFuturePastTime < VERY_OLD) {
			
			return suspiciousFuturePastTime * 1000;
		} else {
			return suspiciousFuturePastTime;
		}
	}
	
	public static void main(String[] args) {
		// Both lines print 1339914855000, once from seconds input and once from milliseconds
		// input.
		System.out.println(fixUnixTimeInMilliseconds(1339914855));
		System.out.println(fixUnixTimeInMilliseconds(1339914855000L));
	}
}

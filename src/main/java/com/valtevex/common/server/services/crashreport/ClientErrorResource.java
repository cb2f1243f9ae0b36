/*
 * Receives client-side JavaScript error reports over HTTP and passes each one to an ISonicDB event
 * store and then to an admin mail. restless registers a GET and a POST route on
 * /clientError/{timestamp}/. Both handlers fill a sorted TreeMap with the error fields and a hash,
 * then with request headers, cookies and parameters, and hand that same map to putMapInDatalogger
 * and then mailMapToAdmins. The POST handler also answers with the hash as plain text.
 * createDataMap builds a similar map of runtime and request data, which
 * SimpleRestlessExceptionHandler uses for server error mails.
 */
package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.shared.mail.Mail;
import com.valtevex.common.shared.services.ICrashReportUserDb;
import com.valtevex.common.shared.util.CollectionUtils;
import com.rentevio.core.shared.ISonicDB;
import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.impl.memory.SonicEvent;

import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.HostUtils;
import org.xydra.restless.utils.ServletUtils;
import org.xydra.restless.utils.SharedHtmlUtils;
import org.xydra.store.XydraRuntime;

/**
 * Called from clients when JS has an error. We both report the error to the log
 * and send a mail.
 * 
 * 
 */
public class ClientErrorResource {
	
	private static final Logger log = LoggerFactory.getLogger(ClientErrorResource.class);

	/**
	 * Category and action stamped on every client-error event sent to ISonicDB.
	 */
	private static final String ErrorClient_category = "error";
	private static final String ErrorClient_action = "client";

	/**
	 * Each route lists its parameters in the order of its handler's arguments after the context.
	 * line, jsUrl and docUrl default to null. The GET route reads its message from a parameter
	 * named shortMsg, while POST reads msg and an optional consoleLogs.
	 */
	public static void restless(Restless restless, String prefix) {
		restless.addGet("/clientError/{timestamp}/", ClientErrorResource.class, "get", new RestlessParameter(
		        "timestamp"), new RestlessParameter("shortMsg"), new RestlessParameter("line", null),
		        new RestlessParameter("jsUrl", null), new RestlessParameter("docUrl", null));

		restless.addMethod("/clientError/{timestamp}/", "POST", ClientErrorResource.class, "handleClientError", false,
		        new RestlessParameter("timestamp"), new RestlessParameter("msg"), new RestlessParameter("line", null),
		        new RestlessParameter("jsUrl", null), new RestlessParameter("docUrl", null),
		        new RestlessParameter("consoleLogs", null));
	}

	/**
	 * GET variant of the error report: logs and mails the error, writes no
	 * response body.
	 * 
	 * @param context
	 * @param timestamp
	 * @param msg
	 * @param line
	 * @param jsurl
	 * @param docurl
	 */
	public static void get(IRestlessContext context, String timestamp, String msg, String line, String jsurl,
	        String docurl) {
		log.info("Receiving robust client-side JS error " + timestamp + " " + msg);
		// omit error logs
		Map<String, String> map = new TreeMap<String, String>();
		// The returned hash is ignored here; mailMapToAdmins reads it back from the map's
		// i-error.hash entry.
		addToMapAndGetHash(map, timestamp, msg, line, jsurl, docurl);
		addRequestInfoToMap(map, context.getRequest());
		// Only the GET variant records the Restless request id; the POST variant records console
		// logs instead.
		map.put("restless.requestId", context.getRequestIdentifier());
		addServerInfoToMap(map);
		// sonic
		putMapInDatalogger(map);
		// mail
		mailMapToAdmins(map, "JS error robust #");
	}

	public static void handleClientError(IRestlessContext context, String timestamp, String msg, String line,
	        String jsurl, String docurl, String consoleLogs) throws IOException {
		log.info("Receiving client-side JS error report " + timestamp + " " + msg);
		Map<String, String> map = new TreeMap<String, String>();
		// The hash is kept so it can be echoed in the plain-text response below.
		String hash = addToMapAndGetHash(map, timestamp, msg, line, jsurl, docurl);
		addRequestInfoToMap(map, context.getRequest());
		addServerInfoToMap(map);
		// consoleLogs is null when the parameter is absent; the TreeMap accepts null values, and
		// only null keys would throw.
		map.put("console.logs", consoleLogs);
		// sonic
		putMapInDatalogger(map);
		// mail
		mailMapToAdmins(map, "JS error #");
		// out
		HttpServletResponse res = context.getResponse();
		// Answers 200 with a text/plain body such as "Logged error -123456".
		ServletUtils.headers(res, HttpServletResponse.SC_OK, -1, "text/plain");
		PrintWriter w = res.getWriter();
		w.print("Logged error " + hash);
		w.close();
	}

	/**
	 * Does nothing when no ISendErrorMailService is configured. Otherwise the subject is the
	 * prefix plus the hash, e.g. "JS error #-123456", and the body is an HTML definition list of
	 * every map entry in sorted key order.
	 */
	private static void mailMapToAdmins(Map<String, String> map, String subjectPrefix) {
		String hash = map.get("i-error.hash");
	    ISendErrorMailService std = Env.get().conf().resolve(ISendErrorMailService.class);
		if(std != null) {
			Mail mail = std.createMailToAdmins("ClientError", subjectPrefix + hash);
			StringBuffer buf = new StringBuffer();

			Map<String, String> htmlMap = new TreeMap<String, String>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String s = entry.getValue();
				if (s != null) {
					// Values are escaped before newlines become <br/>, so the inserted tags are
					// not escaped themselves; null values pass through unchanged.
					s = escapeHtml(s).replaceAll("\n", "<br/>\n");
				}
				htmlMap.put(escapeHtml(entry.getKey()), s);
			}
			buf.append(SharedHtmlUtils.toDefinitionList(htmlMap));
			mail.messageTextHtml = buf.toString();
	
			// Sent asynchronously with throwOnError false, so a failure in the sending thread is
			// not thrown back to the request.
			std.sendMail(mail, true, false);
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b&'c' becomes
	 * a&lt;b&amp;&#39;c&#39;; s must not be null.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Without an ISonicDB, only a config with runLocal true lets the report continue, with no
	 * event recorded. Any other setting throws, and because callers mail afterwards, no mail is
	 * sent in that case either.
	 */
	private static void putMapInDatalogger(Map<String, String> map) {
		IConfig conf = Env.get().conf();
		ISonicDB sonicDB = conf.tryToResolve(ISonicDB.class);
		if (sonicDB == null) {
			if (conf.getBoolean("runLocal") != true) {
				throw new RuntimeException("Config problem - have no sonic DB");
			} else {
				// OK
				return;
			}
		}

		// The event carries the whole map as params, plus the current TimeProvider time, subject
		// gwt and this class as source.
		@SuppressWarnings("deprecation") ISonicEvent se = SonicEvent.create(TimeProvider.getCurrentTimeInMillis()).category(ErrorClient_category)
		        .action(ErrorClient_action).subject("gwt").source("ClientErrorResource").withParams(map).build();
		sonicDB.receiveEvent(se);
	}

	private static void addServerInfoToMap(Map<String, String> map) {
	}

	/**
	 * Stores the raw report fields (docurl twice, once under an underscore key) and derives a
	 * grouping hash from the report site: the hash of the first 200 chars of msg plus the hash of
	 * each non-null line, jsUrl and docUrl. The sum uses int arithmetic and may wrap to a negative
	 * value.
	 */
	private static String addToMapAndGetHash(Map<String, String> map, String timestamp, String msg, String line,
	        String jsUrl, String docUrl) {
		map.put("error.timestamp", timestamp);
		map.put("error.msg", msg);
		map.put("error.line", line);
		map.put("error.jsurl", jsUrl);
		map.put("error.docurl", docUrl);
		map.put("_error.docurl", docUrl);

		// record site: shortMsg, line, jsUrl, docUrl
		String msgStart = msg.substring(0, Math.min(200, msg.length()));
		int hash = msgStart.hashCode();
		if (line != null)
			hash += line.hashCode();
		if (jsUrl != null)
			hash += jsUrl.hashCode();
		if (docUrl != null)
			hash += docUrl.hashCode();

		// The returned value and i-error.hash hold the same decimal string, which mailMapToAdmins
		// puts into the subject.
		map.put("i-error.hash", hash + "");
		map.put("i-type", "jsgwterror");
		return hash + "";
	}

	/**
	 * Later puts overwrite earlier ones. The explicit X-Zoo and X-AppEngine-Country entries
	 * therefore replace any same-named header entry with the single value from getHeader.
	 */
	private static void addRequestInfoToMap(Map<String, String> map, HttpServletRequest req) {
		map.put("request.remoteHost", req.getRemoteHost());
		map.put("request.authenticatedUser", req.getRemoteUser());
		Map<String, List<String>> headerMap = ServletUtils.getHeadersAsMap(req);
		map.remove("Cookie");
		// add all in
		map.putAll(CollectionUtils.prefixKeys_listMap("header.", headerMap));
		// User-Agent is also kept under an underscore-prefixed key, as docurl is in
		// addToMapAndGetHash.
		map.put("_header.User-Agent", CollectionUtils.toString(headerMap.get("User-Agent")));
		map.put("header.X-Zoo", req.getHeader("X-Zoo"));
		map.put("header.X-AppEngine-Country", req.getHeader("X-AppEngine-Country"));

		// cookieMap is held in a local so the crash-report user DB below can read the raw cookies.
		Map<String, String> cookieMap = ServletUtils.getCookiesAsMap(req);
		map.putAll(CollectionUtils.prefixKeys("cookie.", cookieMap));

		map.put("request-uri", ServletUtils.getPageUri(req));

		map.putAll(CollectionUtils.prefixKeys("request-param.", ServletUtils.getRequestparametersAsMap(req)));

		// When an ICrashReportUserDb is configured, it may add user entries to the map, such as
		// the _username entry from CrashReportUserDb.
		ICrashReportUserDb crashReportUserDb = Env.get().conf().resolve(ICrashReportUserDb.class);
		if (crashReportUserDb != null) {
			crashReportUserDb.addInformationAboutUserFromCookie(cookieMap, map);
		}
	}
	
	/**
	 * Builds an unordered HashMap of time, host, request id and XydraRuntime state. req may be
	 * null, in which case no request data is added.
	 */
	public static Map<String, String> createDataMap(String requestIdentifier, HttpServletRequest req) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("timestamp", "" + TimeProvider.getCurrentTimeInMillis());
		dataMap.put("timestamp.nice", "" + HumanReadableText.fullDate(TimeProvider.getCurrentTimeInMillis()));
		dataMap.put("time", "" + new Date());
		addServerInfoToMap(dataMap);
		dataMap.put("localHostname", HostUtils.getLocalHostname());
		//
		dataMap.put("requestId", requestIdentifier);
		//
		dataMap.put("instanceId", XydraRuntime.getInstanceId());
		dataMap.put("xydraRuntime.lastInit", "" + XydraRuntime.getLastTimeInitialisedAt() 
				+ " = " + HumanReadableText.fullDateTimeIso(XydraRuntime.getLastTimeInitialisedAt()));
		// Each XydraRuntime config key gets the prefix xydraRuntimeConfig; no separating dot is
		// passed.
		dataMap.putAll(CollectionUtils.prefixKeys("xydraRuntimeConfig", XydraRuntime.getConfigMap()));
		//
		if(req != null) 
			addRequestInfoToMap(dataMap, req);
		//
		return dataMap;
	}
}

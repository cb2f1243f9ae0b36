/*
 * Handles exceptions thrown while Restless serves a request. It logs the error, mails the admins a
 * report, then tries to show the user an error page. The constructor starts RequestLogTool so that
 * handleException can attach the failing thread's recent log lines to the mail. The mail body
 * joins an HTML stack trace, the escaped data from ClientErrorResource.createDataMap and the
 * collected logs.
 */
package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.server.TrackedRuntimeException;
import com.valtevex.common.server.util.ExceptionUtils;
import com.valtevex.common.shared.mail.Mail;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessExceptionHandler;
import org.xydra.restless.utils.HtmlUtils;
import org.xydra.restless.utils.SharedHtmlUtils;
import org.xydra.sharedutils.ReflectionUtils;

@RequireConfInstance(ISendErrorMailService.class)
public class SimpleRestlessExceptionHandler implements RestlessExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(SimpleRestlessExceptionHandler.class);

	/**
	 * The logged action is the exception class name, e.g. java.lang.NullPointerException, unless
	 * the throwable is a TrackedRuntimeException, whose trace key is used instead.
	 */
	public static void logAndTrackExceptionInGoogleAnalytics(Throwable t, String requestIdentifier) {
		String action = t.getClass().getName();
		if (t instanceof TrackedRuntimeException) {
			action = ((TrackedRuntimeException) t).getTraceKey();
		}
		// track servlet error in Google Analytics
		log.error("Restless error on request " + requestIdentifier + " : " + t.getMessage()
				+ " GA?category=error&action=" + action, t);
	}

	public static void mailErrorToAdmins(Throwable t, String requestIdentifier, HttpServletRequest req,
	        StringBuilder serverLogs) {
	    ISendErrorMailService mailService = Env.get().conf().resolve(ISendErrorMailService.class);
		// The subject is the class name and the message, e.g. "java.lang.IllegalStateException
		// boom".
		Mail mail = mailService.createMailToAdmins("ServerError", t.getClass().getName() + " " + t.getMessage());

		StringBuilder buf = new StringBuilder();

		buf.append("Error. Stacktrace:<br/>");
		buf.append(ExceptionUtils.toHtmlStringWithStacktrace(t));

		buf.append("<b>Data</b><br/>\n");

		Map<String, String> dataMap = ClientErrorResource.createDataMap(requestIdentifier, req);
		Map<String, String> htmlMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : dataMap.entrySet()) {
			// Null keys and values stay null rather than being escaped, because escapeHtml cannot
			// take null.
			String key = entry.getKey() == null ? null : escapeHtml(entry.getKey());
			String value = entry.getValue() == null ? null : escapeHtml(entry.getValue());
			htmlMap.put(key, value);
		}
		buf.append(SharedHtmlUtils.toDefinitionList(htmlMap));

		buf.append("=== server logs ===<br/>\n");
		// serverLogs is appended unescaped; RequestLogTool already ends each message line with
		// <br/>.
		buf.append(serverLogs);

		mail.messageTextHtml = buf.toString();

		mailService.sendMail(mail, true, false);
	}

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

	private final boolean onAppEngine;
	private final int redirectTimeMs;

	public SimpleRestlessExceptionHandler(boolean onAppEngine, int redirectTimeMs, Restless restless) {
		this.onAppEngine = onAppEngine;
		this.redirectTimeMs = redirectTimeMs;
		// register request listener to keep a log snippet in ThreadLocal
		RequestLogTool.start(restless);
	}

	@Override
	public boolean handleException(Throwable t, IRestlessContext context) {
		// Logging and mailing happen before any response is written, so the admins are informed
		// even if writing the page fails.
		logAndTrackExceptionInGoogleAnalytics(t, context.getRequestIdentifier());
		mailErrorToAdmins(t, context.getRequestIdentifier(), context.getRequest(), RequestLogTool.getLog());

		try {
			boolean errorDisplayed = false;

			// send user to some better page:
			if (context.getResponse().getContentType() == null && !context.getResponse().isCommitted()) {
				try {
					// A full 500 page is only tried when no content type is set and the response
					// is not committed. If starting it throws IllegalStateException, that is
					// ignored and the inline message below is written instead.
					Writer w = HtmlUtils.startHtmlPage(context.getResponse(), 500,
					        "Ooops");
					w.write("<h2>An internal error occurred. The administrators have been informed.</h2>");
					// The page redirects by script after redirectTimeMs, with an empty target
					// passed.
					w.write(HtmlUtils.scriptRedirect("", this.redirectTimeMs));
					w.write("<div>Try reloading this page or look at http://status.example</div>");
					HtmlUtils.endHtmlPage(w);
					errorDisplayed = true;
				} catch (IllegalStateException e) {
					// ignore
				}
			}
			// Otherwise the exception class, the escaped message and the first 10 stack lines are
			// written into the response already under way, also with a redirect.
			if (!errorDisplayed) {
				// not from the servlet itself, the current error may have occurred in any context
				HtmlUtils.writeInTheMiddleOfAResponse(context.getResponse().getWriter(), "<h2 style='word-break:initial;'>"
                    + "An error occurred.<br/>The administrators have been informed.</h2>"
					        + "<br/><div style='color:#aaa'>Error details (already sent to admins): <br/>" + t.getClass().getCanonicalName() + " "
					        + escapeHtml(String.valueOf(t.getMessage())) + " "
					        + escapeHtml(String.valueOf(ReflectionUtils.firstNLines(t, 10))) + "</div>", "",
					        this.redirectTimeMs);
			}
		} catch (IOException e) {
			log.warn("Could not redirect user on error", e);
			// An IOException while writing is logged and rethrown unchecked, so the return below
			// is not reached.
			throw new RuntimeException(e);
		}

		// The result handed back to Restless is just the onAppEngine flag given to the
		// constructor.
		if (this.onAppEngine) {
			return true;
		} else {
			return false;
		}
	}

}

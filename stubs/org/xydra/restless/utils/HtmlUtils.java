/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xydra.core.serialize.xml.XmlEncoder;

/**
 * Writes minimal HTML pages to servlet responses.
 */
public class HtmlUtils {

	/** Starts an HTML page with status 200, see {@link #startHtmlPage(HttpServletResponse, int, String)}. */
	public static Writer startHtmlPage(final HttpServletResponse res, final String title) throws IOException {
		return startHtmlPage(res, HttpServletResponse.SC_OK, title);
	}

	/**
	 * Sets status and content type (text/html, UTF-8) and writes the page head and the start of
	 * the body.
	 * 
	 * @return the writer of the response; finish the page with {@link #endHtmlPage(Writer)}
	 */
	public static Writer startHtmlPage(final HttpServletResponse res, final int status, final String title)
			throws IOException {
		res.setStatus(status);
		res.setContentType("text/html");
		res.setCharacterEncoding("utf-8");
		Writer w = res.getWriter();
		w.write("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" /><title>"
				+ XmlEncoder.encode(title)
				+ "</title></head><body>\n");
		return w;
	}

	/** Ends the page, flushes and closes the writer. */
	public static void endHtmlPage(final Writer w) throws IOException {
		w.write("\n</body></html>");
		w.flush();
		w.close();
	}

	/**
	 * @param url to go to; "" reloads the current page; null (no target given) stays
	 * @param delayMs before the browser goes there
	 * @return a script element that sends the browser to the url after the delay
	 */
	public static String scriptRedirect(final String url, final int delayMs) {
		if (url == null) {
			return "";
		}
		String js = url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
		return "<script type=\"text/javascript\">setTimeout(function(){window.location.href='" + js + "';}, "
				+ delayMs + ");</script>";
	}

	/**
	 * Writes the html and a delayed redirect into a response that has already been started.
	 */
	public static void writeInTheMiddleOfAResponse(final PrintWriter w, final String html, final String url,
			final int delayMs) {
		w.write(html);
		w.write(scriptRedirect(url, delayMs));
		w.flush();
	}

}

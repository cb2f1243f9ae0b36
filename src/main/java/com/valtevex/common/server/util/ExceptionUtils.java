package com.valtevex.common.server.util;

import com.valtevex.common.shared.util.SharedExceptionUtils_GwtEmul;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.ReflectionUtils;

public class ExceptionUtils extends SharedExceptionUtils_GwtEmul {
	
	private static final Logger log = LoggerFactory.getLogger(ExceptionUtils.class);
	
	/**
	 * @param t
	 * @return a human readable HTML string describing the exception class, the
	 *         exception message, and up to 300 lines of the stacktrace - this
	 *         helps to debug problems in the field via syndication log error
	 *         pages, at the cost of showing long stack traces for users.
	 */
	public static String toHtmlStringWithStacktrace(Throwable t) {
		return toStringWithStacktrace(t, "<br/>\n").toString();
	}
	
	/**
	 * @param t
	 * @return a human readable string describing the exception class, the
	 *         exception message, and up to 300 lines of the stacktrace
	 */
	public static StringBuilder toStringWithStacktrace(Throwable t, String lineEnd) {
		// The bold tags are added even when lineEnd is not HTML.
		StringBuilder buf = new StringBuilder();
		buf.append("<b>" + t.getClass().getCanonicalName() + "</b>" + lineEnd);
		buf.append("<b>" + t.getMessage() + "</b>" + lineEnd);
		buf.append("First 300 lines of stacktrace:" + lineEnd);
		buf.append(ReflectionUtils.firstNLines(t, 300));
		return buf;
	}
	
	/**
	 * Allocates memory until the JVM runs out and never returns normally; it reports progress to w
	 * along the way.
	 */
	public static void generateOutOfMemoryError(Writer w) throws IOException {
		log.warn("Generate out of memory error");
		int size = 0;
		w.write("Ate KB = ");
		w.flush();
		List<Object> list = new LinkedList<Object>();
		while(true) {
			// allocate and memorise an array of 1024 elements
			Byte[] chunk = new Byte[1024];
			list.add(chunk);
			size += 1024;
			// Reports progress every 50 chunks and starts a new line every 1024.
			if(list.size() % 50 == 0) {
				w.write(" " + list.size() + " (" + size + ")");
				w.flush();
			}
			if(list.size() % 1024 == 0) {
				w.write("<br/>\n");
				w.flush();
			}
		}
	}
	
	public static void generateNullPointerException() {
		log.warn("Generate a NPE now");
		String s = null;
		s.length();
	}
	
	public static void main(String[] args) {
		System.out.println(getStacktraceAsString());
	}
	
}

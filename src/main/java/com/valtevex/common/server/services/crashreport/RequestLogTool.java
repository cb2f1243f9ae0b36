/*
 * Captures each thread's recent log output so that an error mail can include the failing request's
 * log. start registers it as both a log listener and a request listener. Every enabled message
 * goes to the first ThreadLocal buffer until that buffer holds 8K chars, and after that to a
 * second buffer that keeps only the newest 32K chars. onRequestStarted empties both buffers for
 * the current thread, and getLog joins them with a marker line.
 */
package com.valtevex.common.server.services.crashreport;

import org.xydra.log.api.ILogListener;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.sharedutils.ReflectionUtils;

/**
 * Listens to {@link LoggerFactory#addLogListener(ILogListener)} and keeps a log
 * ThreadLocal per request. The buffers are cleared when a request starts;
 * {@link #getLog()} returns the collected log, e.g. for error mails.
 * 
 * 
 */
public class RequestLogTool implements ILogListener, Restless.IRequestListener {

	/**
	 * ThreadLocal StringBuilder with a soft size limit; isFull checks only the calling thread's
	 * builder.
	 */
	private static class LogBuffer extends ThreadLocal<StringBuilder> {

		/** Enough for a most log files */
		private final int maxSizeInChars;

		public LogBuffer(int maxSize) {
			this.maxSizeInChars = maxSize;
		}

		@Override
		public StringBuilder initialValue() {
			return new StringBuilder();
		}

		public synchronized boolean isFull() {
			// The check runs before appending, so a buffer can exceed its limit by the last
			// message; the first buffer is never trimmed.
			return get().length() >= this.maxSizeInChars;
		}

		public void clear() {
			set(new StringBuilder());
		}
		
	}

	// 8K as first buffer
	private static LogBuffer firstbuffer = new LogBuffer(1024 * 8);
	// 32K as queue
	private static LogBuffer secondbuffer = new LogBuffer(1024 * 32);

	/**
	 * @return build the log from first+last buffers
	 */
	public static StringBuilder getLog() {
		// The marker is appended to the first buffer's own builder, so it stays there until the
		// next request clears it.
		return firstbuffer.get().append("...))) INIT \n    ~~~~~~~~~~~ new log buffer ~~~~~~~~~~~ \nTAIL ... (((\n")
				.append(secondbuffer.get());
	}

	private static synchronized void log(String lvl, Logger log, String msg) {
		log(lvl, log, msg, null);
	}

	private static synchronized void log(String lvl, Logger log, String msg, Throwable t) {
		// select buffer
		LogBuffer buffer;
		if (firstbuffer.isFull()) {
			buffer = secondbuffer;
		} else {
			buffer = firstbuffer;
		}
		// append trace
		buffer.get().append(lvl.toUpperCase()).append(" : ").append(msg).append(" at ")
				.append(log.getClass().getCanonicalName()).append(".(").append(log.getClass().getSimpleName())
				.append(".java:??) <br/>\n");
		if (t != null) {
		    // add stacktrace
			String stacktrace = ReflectionUtils.firstNLines(t, 300);
			buffer.get().append(stacktrace);
		}
		if (buffer == secondbuffer && secondbuffer.isFull()) {
			// cut off the oldest chars at the start, keep the most recent ones
			StringBuilder sb = secondbuffer.get();
			// cut only x chars
			int start = 0;
			// Trims to one char below the limit: with the 32768 limit and a length of 32800, end
			// is 33, so the oldest 33 chars are dropped and 32767 remain.
			int end = sb.length() - secondbuffer.maxSizeInChars + 1;
			secondbuffer.get().delete(start, end);
		}
	}

	/**
	 * Each call registers another listener on the same static buffers, so every message is
	 * appended once per call.
	 */
	public static void start(Restless restless) {
		RequestLogTool requestLogTool = new RequestLogTool();
		LoggerFactory.addLogListener(requestLogTool);
		restless.addRequestListener(requestLogTool);
	}

	@Override
	public void debug(Logger log, String msg) {
		// Each level method records a message only when the logger has that level enabled.
		if (!log.isDebugEnabled())
			return;
		log("debug", log, msg);

	}

	@Override
	public void debug(Logger log, String msg, Throwable t) {
		if (!log.isDebugEnabled())
			return;
		log("debug", log, msg, t);
	}

	@Override
	public void error(Logger log, String msg) {
		if (!log.isErrorEnabled())
			return;
		log("error", log, msg);
	}

	@Override
	public void error(Logger log, String msg, Throwable t) {
		if (!log.isErrorEnabled())
			return;
		log("error", log, msg, t);
	}

	@Override
	public void info(Logger log, String msg) {
		if (!log.isInfoEnabled())
			return;
		log("info", log, msg);
	}

	@Override
	public void info(Logger log, String msg, Throwable t) {
		if (!log.isInfoEnabled())
			return;
		log("info", log, msg, t);
	}

	@Override
	public synchronized void onRequestFinished(IRestlessContext restlessContext) {
	}

	@Override
	public synchronized void onRequestStarted(IRestlessContext restlessContext) {
		// clear
		firstbuffer.clear();
		// Only the buffers of the thread running the new request are replaced.
		secondbuffer.clear();
	}

	@Override
	public void trace(Logger log, String msg) {
		if (!log.isTraceEnabled())
			return;
		log("trace", log, msg);

	}

	@Override
	public void trace(Logger log, String msg, Throwable t) {
		if (!log.isTraceEnabled())
			return;
		log("trace", log, msg, t);
	}

	@Override
	public void warn(Logger log, String msg) {
		if (!log.isWarnEnabled())
			return;
		log("warn", log, msg);

	}

	@Override
	public void warn(Logger log, String msg, Throwable t) {
		if (!log.isWarnEnabled())
			return;
		log("warn", log, msg, t);
	}

}

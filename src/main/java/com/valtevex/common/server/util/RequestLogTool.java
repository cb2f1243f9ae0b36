/*
 * Collects formatted log messages into per-thread text buffers and returns them as one string from
 * getLog. start registers one instance both as a log listener and as a Restless request listener.
 * Each request start empties both buffers of the calling thread. Each enabled log call goes to the
 * first buffer until it holds 8192 chars, then to the second buffer, which is trimmed from its
 * front, so the result keeps the request's opening messages and its latest tail.
 */
package com.valtevex.common.server.util;

import org.xydra.log.api.ILogListener;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.sharedutils.ReflectionUtils;

/**
 * A listener which stores the last couple of log2 messages and can display
 * them.
 * 
 * 
 */
public class RequestLogTool implements ILogListener, Restless.IRequestListener {
	/**
	 * Each thread gets its own StringBuilder from the ThreadLocal, while maxSizeInChars is one
	 * limit shared by all threads.
	 */
	private static class LogBuffer extends ThreadLocal<StringBuilder> {
		private final int maxSizeInChars;

		public LogBuffer(int maxSizeInChars) {
			this.maxSizeInChars = maxSizeInChars;
		}

		@Override
		public StringBuilder initialValue() {
			return new StringBuilder();
		}

		/**
		 * Checks only the calling thread's builder against the limit.
		 */
		public synchronized boolean isFull() {
			return get().length() >= this.maxSizeInChars;
		}

		public void clear() {
			set(new StringBuilder());
		}
	}

	private static LogBuffer firstbuffer = new LogBuffer(8192);

	private static LogBuffer secondbuffer = new LogBuffer(32768);

	/**
	 * Joins this thread's head and tail with a separator marker, without changing either buffer.
	 */
	public static StringBuilder getLog() {
		// copy so that reading the log does not modify the buffer
		return new StringBuilder(firstbuffer.get())
				.append("...))) INIT \n    ~~~~~~~~~~~ new log buffer ~~~~~~~~~~~ \nTAIL ... (((\n")
				.append(secondbuffer.get());
	}

	private static synchronized void log(String level, Logger log, String msg) {
		log(level, log, msg, null);
	}

	/**
	 * The buffer is chosen before appending, so the first buffer can pass 8192 chars by its last
	 * message and never grows after that.
	 */
	private static synchronized void log(String level, Logger log, String msg, Throwable t) {

		// determine which buffer to use
		LogBuffer buffer;
		// use secondbuffer if firstbuffer is full
		if (firstbuffer.isFull()) {
			buffer = secondbuffer;
		} else {
			// use firstbuffer if not full
			buffer = firstbuffer;
		}

		// add log to buffer
		buffer.get().append(level.toUpperCase()).append(" : ").append(msg).append(" at ")
				.append(log.getClass().getCanonicalName()).append(".(").append(log.getClass().getSimpleName())
				.append(".java:??) <br/>\n");

		if (t != null) {
			String stacktrace = ReflectionUtils.firstNLines(t, 300);
			buffer.get().append(stacktrace);
		}

		// trim secondbuffer if full
		if (buffer == secondbuffer && secondbuffer.isFull()) {
			StringBuilder sb = secondbuffer.get();
			int start = 0;
			// For example, with 33000 chars buffered, end = 33000 - 32768 + 1 = 233, and deleting
			// the oldest 233 chars leaves 32767, one below the limit, so isFull turns false again.
			int end = sb.length() - secondbuffer.maxSizeInChars + 1;

			secondbuffer.get().delete(0, end);
		}
	}

	public static void start(Restless restless) {
		RequestLogTool requestLogTool = new RequestLogTool();
		LoggerFactory.addLogListener(requestLogTool);
		restless.addRequestListener(requestLogTool);
	}

	@Override
	public void debug(Logger log, String msg) {
		// Only levels enabled on the calling logger reach the buffers; each overload below follows
		// this pattern.
		if (!log.isDebugEnabled()) {
			return;
		}
		log("debug", log, msg);
	}

	@Override
	public void debug(Logger log, String msg, Throwable t) {
		if (!log.isDebugEnabled()) {
			return;
		}
		log("debug", log, msg, t);
	}

	@Override
	public void error(Logger log, String msg) {
		if (!log.isErrorEnabled()) {
			return;
		}
		log("error", log, msg);
	}

	@Override
	public void error(Logger log, String msg, Throwable t) {
		if (!log.isErrorEnabled()) {
			return;
		}
		log("error", log, msg, t);
	}

	@Override
	public void info(Logger log, String msg) {
		if (!log.isInfoEnabled()) {
			return;
		}
		log("info", log, msg);
	}

	@Override
	public void info(Logger log, String msg, Throwable t) {
		if (!log.isInfoEnabled()) {
			return;
		}
		log("info", log, msg, t);
	}

	@Override
	public synchronized void onRequestFinished(IRestlessContext restlessContext) {
		// noop - we keep results for debugging
	}

	@Override
	public synchronized void onRequestStarted(IRestlessContext restlessContext) {
		// Clearing here limits getLog to the current request's messages on this thread, and
		// onRequestFinished leaves them in place so they stay readable afterwards.
		firstbuffer.clear();
		secondbuffer.clear();
	}

	@Override
	public void trace(Logger log, String msg) {
		if (!log.isTraceEnabled()) {
			return;
		}
		log("trace", log, msg);
	}

	@Override
	public void trace(Logger log, String msg, Throwable t) {
		if (!log.isTraceEnabled()) {
			return;
		}
		log("trace", log, msg, t);
	}

	@Override
	public void warn(Logger log, String msg) {
		if (!log.isWarnEnabled()) {
			return;
		}
		log("warn", log, msg);
	}

	@Override
	public void warn(Logger log, String msg, Throwable t) {
		if (!log.isWarnEnabled()) {
			return;
		}
		log("warn", log, msg, t);
	}

}

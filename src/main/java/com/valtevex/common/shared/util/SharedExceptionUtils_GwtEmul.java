package com.valtevex.common.shared.util;

/**
 * Stack trace helpers for log messages, written in the GWT-translatable subset of Java. The
 * server-side {@code com.valtevex.common.server.util.ExceptionUtils} extends it.
 */
public class SharedExceptionUtils_GwtEmul {

	/**
	 * @return the stack of the calling thread, one "\tat frame" line per frame, starting with the
	 *         caller of this method
	 */
	public static String getStacktraceAsString() {
		StringBuilder b = new StringBuilder();
		// Frames of this class are skipped wherever they occur, so the result still starts at the
		// caller when it is reached through other methods of this class.
		for(StackTraceElement e : new Throwable().getStackTrace()) {
			if(!isOf(e, SharedExceptionUtils_GwtEmul.class)) {
				b.append("\tat ").append(toEclipseHyperlink(e)).append("\n");
			}
		}
		return b.toString();
	}

	/**
	 * @param ignoredClasses classes (with their inner classes) whose frames are skipped, e.g. the
	 *            reporting class itself and the helpers calling it
	 * @return the first frame of the current stack outside this class and the ignored classes, as
	 *         "pkg.Class.method(Class.java:42)", which the Eclipse console shows as a link; "" if
	 *         there is none
	 */
	public static String getCallerAsEclipseHyperlink(final Class<?>... ignoredClasses) {
		for(StackTraceElement e : new Throwable().getStackTrace()) {
			boolean ignored = isOf(e, SharedExceptionUtils_GwtEmul.class);
			// A frame is ignored if it belongs to this class or to any of ignoredClasses. Testing
			// stops at the first match.
			for(int i = 0; !ignored && i < ignoredClasses.length; i++) {
				ignored = isOf(e, ignoredClasses[i]);
			}
			if(!ignored) {
				return toEclipseHyperlink(e);
			}
		}
		return "";
	}

	private static boolean isOf(final StackTraceElement e, final Class<?> c) {
		String name = c.getName();
		// The name + "$" test also covers inner and anonymous classes such as Foo$1, without
		// matching FooBar.
		return e.getClassName().equals(name) || e.getClassName().startsWith(name + "$");
	}

	private static String toEclipseHyperlink(final StackTraceElement e) {
		// For example "a.B.run(B.java:42)". An unknown file name shows as "null", and an unknown
		// line number shows as negative.
		return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
	}

}

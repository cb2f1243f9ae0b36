/*
 * Profiles an object graph with ObjectProfiler and reports on it. Each report method traverses the
 * profile tree with a size-fraction filter and prints the accepted nodes through the default node
 * printer. A rejected node's children are not visited, so a branch appears only while every node
 * on its path passes the filter. getSizeInBytes returns only the root node's size.
 */
package de.dalsano.memspace;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Memspace {

	/**
	 * Prints through a PrintWriter around System.out; an IOException from the traversal is
	 * rethrown unchecked.
	 */
	public static void dumpStats(final Object obj, final double fraction) {
		final IObjectProfileNode profile = ObjectProfiler.profile(obj);
		System.out.println("size fraction filter with threshold=" + fraction);
		PrintWriter out = new PrintWriter(System.out);
		try {
			profile.traverse(ObjectProfileFilters.newSizeFractionFilter(fraction),
			        ObjectProfileVisitors.newDefaultNodePrinter(out, null, null, true));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The threshold line still goes to standard output, but the returned string holds only the
	 * traversal text, without that header.
	 */
	public static String getStats(final Object obj, final double fraction) {
		final IObjectProfileNode profile = ObjectProfiler.profile(obj);
		System.out.println("size fraction filter with threshold=" + fraction);
		StringWriter w = new StringWriter();
		try {
			profile.traverse(ObjectProfileFilters.newSizeFractionFilter(fraction),
			        ObjectProfileVisitors.newDefaultNodePrinter(w, null, null, true));
			return w.getBuffer().toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static int getSizeInBytes(final Object o) {
		final IObjectProfileNode profile = ObjectProfiler.profile(o);
		return profile.size();
	}

	/**
	 * Same HTML-wrapped output as the overload below, except that classnamesToIgnore is passed to
	 * ObjectProfiler.profile; with assertions enabled, both arguments must be non-null.
	 */
	public static void writeStats(final Object obj, final double fraction, final String[] classnamesToIgnore,
	        final Writer w) throws IOException {
		assert obj != null;
		assert classnamesToIgnore != null;
		final IObjectProfileNode profile = ObjectProfiler.profile(obj, classnamesToIgnore);
		w.write("size fraction filter with threshold=" + fraction + "<br />");
		w.write("<pre>");
		PrintWriter out = new PrintWriter(w);
		profile.traverse(ObjectProfileFilters.newSizeFractionFilter(fraction),
		        ObjectProfileVisitors.newDefaultNodePrinter(out, null, null, true));
		w.write("</pre>");
	}

	public static void writeStats(final Object obj, final double fraction, final Writer w) throws IOException {
		final IObjectProfileNode profile = ObjectProfiler.profile(obj);
		w.write("size fraction filter with threshold=" + fraction + "<br />");
		w.write("<pre>");
		PrintWriter out = new PrintWriter(w);
		profile.traverse(ObjectProfileFilters.newSizeFractionFilter(fraction),
		        ObjectProfileVisitors.newDefaultNodePrinter(out, null, null, true));
		w.write("</pre>");
	}
}

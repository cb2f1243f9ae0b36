/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A set of ints kept as disjoint ranges [start, end] (both inclusive); overlapping or adjacent
 * ranges are merged when indexed. GWT-translatable.
 */
public class IntegerRangeIndex {

	/** Receives the parts of a string split by {@link IntegerRangeIndex#split}. */
	public static interface ISplitHandler {

		/** A run of non-separator characters [startInclusive, endExclusive). */
		void onToken(int startInclusive, int endExclusive);

		/** A run of separator characters [startInclusive, endExclusive). */
		void onSeparator(int startInclusive, int endExclusive);

		/** Called once after the last token or separator. */
		void onDone();
	}

	/** A part [startInclusive, endInclusive] of an interval, either inside an indexed range or not. */
	public static class Span {

		private final int startInclusive;
		private final int endInclusive;
		private final boolean inRange;

		private Span(final int startInclusive, final int endInclusive, final boolean inRange) {
			this.startInclusive = startInclusive;
			this.endInclusive = endInclusive;
			this.inRange = inRange;
		}

		public int getStartInclusive() {
			return this.startInclusive;
		}

		public int getEndInclusive() {
			return this.endInclusive;
		}

		/** @return true if this span lies in an indexed range, false if in a gap between them */
		public boolean isInRange() {
			return this.inRange;
		}
	}

	/**
	 * Splits the code points of s in [startInclusive, endExclusive) into runs of separators (code
	 * points in the separators index) and runs of other characters (tokens), reports them in order
	 * and then calls {@link ISplitHandler#onDone()}.
	 */
	public static void split(final String s, final int startInclusive, final int endExclusive,
			final IntegerRangeIndex separators, final ISplitHandler handler) {
		int i = startInclusive;
		while (i < endExclusive) {
			final int runStart = i;
			final boolean separator = separators.isInInterval(s.codePointAt(i));
			while (i < endExclusive && separators.isInInterval(s.codePointAt(i)) == separator) {
				i += Character.charCount(s.codePointAt(i));
			}
			if (separator) {
				handler.onSeparator(runStart, i);
			} else {
				handler.onToken(runStart, i);
			}
		}
		handler.onDone();
	}

	/** start -> end (inclusive) of disjoint, non-adjacent ranges */
	private final TreeMap<Integer, Integer> ranges = new TreeMap<Integer, Integer>();

	/** Adds the range [start, end] (inclusive), merging it with overlapping and adjacent ranges. */
	public void index(final int start, final int end) {
		int newStart = start;
		int newEnd = end;
		final Map.Entry<Integer, Integer> lower = this.ranges.floorEntry(start);
		if (lower != null && lower.getValue() >= (long) start - 1) {
			newStart = lower.getKey();
			newEnd = Math.max(newEnd, lower.getValue());
			this.ranges.remove(lower.getKey());
		}
		Map.Entry<Integer, Integer> next = this.ranges.ceilingEntry(newStart);
		while (next != null && next.getKey() <= (long) newEnd + 1) {
			newEnd = Math.max(newEnd, next.getValue());
			this.ranges.remove(next.getKey());
			next = this.ranges.ceilingEntry(newStart);
		}
		this.ranges.put(newStart, newEnd);
	}

	/** @return true if i lies in an indexed range */
	public boolean isInInterval(final int i) {
		final Map.Entry<Integer, Integer> e = this.ranges.floorEntry(i);
		return e != null && e.getValue() >= i;
	}

	/** @return the merged ranges as (start, end inclusive), by ascending start; read-only */
	public Iterator<Map.Entry<Integer, Integer>> rangesIterator() {
		return Collections.unmodifiableMap(this.ranges).entrySet().iterator();
	}

	/** @return the spans covering [0, endInclusive], see {@link #spanIterator(int, int)} */
	public Iterator<Span> spanIterator(final int endInclusive) {
		return spanIterator(0, endInclusive);
	}

	/**
	 * @return consecutive spans covering [startInclusive, endInclusive], alternating between parts
	 *         inside indexed ranges (cut to the interval) and the gaps between them; none if
	 *         startInclusive > endInclusive
	 */
	public Iterator<Span> spanIterator(final int startInclusive, final int endInclusive) {
		final List<Span> spans = new ArrayList<Span>();
		long pos = startInclusive;
		final Integer first = this.ranges.floorKey(startInclusive);
		for (final Map.Entry<Integer, Integer> r : this.ranges
				.tailMap(first == null ? startInclusive : first, true).entrySet()) {
			if (pos > endInclusive || r.getKey() > endInclusive) {
				break;
			}
			if (r.getValue() < pos) {
				continue;
			}
			if (r.getKey() > pos) {
				spans.add(new Span((int) pos, r.getKey() - 1, false));
				pos = r.getKey();
			}
			final int end = Math.min(r.getValue(), endInclusive);
			spans.add(new Span((int) pos, end, true));
			pos = (long) end + 1;
		}
		if (pos <= endInclusive) {
			spans.add(new Span((int) pos, endInclusive, false));
		}
		return spans.iterator();
	}

	/** Prints the ranges to System.out. */
	public void dump() {
		for (final Map.Entry<Integer, Integer> r : this.ranges.entrySet()) {
			System.out.println("[" + r.getKey() + "," + r.getValue() + "]");
		}
	}
}

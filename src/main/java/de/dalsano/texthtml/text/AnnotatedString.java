/*
 * Pairs a fixed string with character-index spans, each carrying an annotation of type A. Each
 * added span is recorded twice: its range goes into an IntegerRangeIndex, which answers
 * isAnnotated and the span iterators, and the span object goes into a map keyed by its start index
 * for getAnnotationStartingAt. Spans are inclusive at both ends, so the substring helpers add one
 * to the end index before calling substring.
 */
package de.dalsano.texthtml.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xydra.base.util.DumpUtilsBase;
import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.index.impl.IntegerRangeIndex.Span;

/**
 * A {@link String} with overlapping annotation of type {@code <A>} (inclusive
 * annotation start and end markers)
 * 
 * 
 */
public class AnnotatedString<A> {
	
	IntegerRangeIndex rangeIndex = new IntegerRangeIndex();
	/**
	 * Keyed only by start index, so adding a second span with the same start replaces the earlier
	 * one here, while the range index still records both ranges.
	 */
	Map<Integer,AnnotatedSpan<A>> annotations = new HashMap<Integer,AnnotatedSpan<A>>();
	private final String s;
    
    public AnnotatedString(String s) {
        this.s = s;
    }
    
    public static class AnnotatedSpan<A> {
		private final int startInclusive;
		private final int endInclusive;
		private final A annotation;

		public AnnotatedSpan(int startInclusive, int endInclusive, A annotation) {
			this.startInclusive = startInclusive;
			this.endInclusive = endInclusive;
			this.annotation = annotation;
		}
		
		public A getAnnotation() {
			return this.annotation;
		}
		public int getStartInclusive() {
			return this.startInclusive;
		}
		public int getEndInclusive() {
			return this.endInclusive;
		}
	}

    public String getString() {
        return this.s;
    }
    
    /**
     * The second line holds one character per char index, 'A' where isAnnotated reports true and
     * '-' elsewhere, so it lines up under the string on the first line.
     */
    public String toString() {
    	StringBuilder b = new StringBuilder();
    	b.append(getString());
    	b.append("\n");
    	for (int i=0; i < this.s.length(); i++) {
    		b.append(isAnnotated(i) ? 'A' : '-');
    	}
    	return b.toString();
    }

	public void addAnnotation(int startInclusive, int endInclusive, A annotation) {
		AnnotatedSpan<A> ann = new AnnotatedSpan<A>(startInclusive, endInclusive, annotation);
		addAnnotation(ann);
	}

	public void addAnnotation(AnnotatedSpan<A> ann) {
		this.rangeIndex.index(ann.startInclusive, ann.endInclusive);
		this.annotations.put(ann.startInclusive, ann);
	}

	
	public boolean isAnnotated(int index) {
		return this.rangeIndex.isInInterval(index);
	}
	
	public Iterator<Span> spanIterator(int maxValueInclusive) {
		return this.rangeIndex.spanIterator(maxValueInclusive);
	}
	/**
	 * Covers indices 0 to length-1; for an empty string the upper bound passed is -1.
	 */
	public Iterator<Span> spanIterator() {
		// use last char as index
	    return this.rangeIndex.spanIterator(0, this.s.length()-1);
	}
	
	public Iterator<Span> spanIterator(int startInvlusive, int maxValueInclusive) {
		return this.rangeIndex.spanIterator(startInvlusive, maxValueInclusive);
	}
	
    public AnnotatedSpan<A> getAnnotationStartingAt(int startInclusive) {
            return this.annotations.get(startInclusive);        
    }

	public void dump() {
		this.rangeIndex.dump();
		DumpUtilsBase.dump(this.annotations);
	}
	
    /**
     * The +1 turns the inclusive end into substring's exclusive end: a span 2..4 yields the three
     * chars at 2, 3 and 4.
     */
    public String getString(AnnotatedSpan<A> annSpan) {
        return getString().substring(annSpan.getStartInclusive(), 
                annSpan.getEndInclusive() + 1);
    }
    public String getString(Span span) {
        return getString().substring(span.getStartInclusive(), 
                span.getEndInclusive() + 1);
    }
    /**
     * Keeps only spans whose isInRange() is false, in iterator order, over the whole string.
     */
    public List<Span> spansNotInRangeList() {
        List<Span> list = new ArrayList<Span>();
        Iterator<Span> spanIt = spanIterator();
        while (spanIt.hasNext()) {
            Span span = spanIt.next();
            if(span.isInRange())
                continue;
            list.add(span);
        }
        return list;
    }
    
}

package de.dalsano.tagcloud;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xydra.index.CollectionUtils;
import org.xydra.index.impl.CountingMap;
import org.xydra.index.impl.IntegerRange;
import org.xydra.index.iterator.ITransformer;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Compute token frequency and expose reports: alphabetically sorted term
 * list, top 100 list and "tag cloud" presentation
 * 
 */
public class Frequency<T extends Comparable<T>> {
	
	private final SortedMap<T,Integer> tag2count = new TreeMap<T,Integer>();
	
	/**
	 * Only ever grows; deIndex and remove never lower it, so it can exceed every current count.
	 */
	private int maxOccuringFrequency = 0;
	
	public void index(T object, Set<T> blacklist) {
		if(blacklist.contains(object)) {
			return;
		}
		
		Integer tagCount = tag2count.get(object);
		if(tagCount == null) {
			tagCount = 0;
		}
		
		// Example: a tag seen twice before becomes 3 and raises the maximum to at least 3.
		maxOccuringFrequency = Math.max(maxOccuringFrequency, tagCount + 1);
		
		tag2count.put(object, tagCount + 1);
	}
	
	public boolean deIndex(T object) {
		Integer tagCount = this.tag2count.get(object);
		if(tagCount == null) {
			return false;
		}
		
		// A count is never stored as zero; the entry is removed instead.
		if(tagCount == 1) {
			this.tag2count.remove(object);
		} else {
			this.tag2count.put(object, tagCount - 1);
		}
		return true;
	}
	
	public boolean remove(T object) {
		return this.tag2count.remove(object) != null;
	}
	
	public void writeToAlphabeticList(Writer w) throws IOException {
		w.write("<ol class='alphabetic'>");
		for(T s : tag2count.keySet()) {
			w.write("<li><span class='term'>" + escapeHtml(String.valueOf(s)) + "</span>" + "<span class='count'> (" + this.tag2count.get(s) + "x)"
			        + "</span></li>");
		}
		w.write("</ol>");
	}
	
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private final static Logger log = LoggerFactory.getLogger(Frequency.class);
	
	/**
	 * @param w
	 *            to write to
	 * @param freqRange
	 *            Range of frequencies to include
	 * @param desiredTagNumber
	 *            a rough ideal number of tags to have in the cloud. It may be
	 *            that the actual number differs, sometimes by a lot, because
	 *            e.g. the cloud shows full groups of tags of the same
	 *            frequency, and the tag number scale discretely at that point.
	 *            E.g. when the lowest usable frequency has 2k tokens,
	 *            requesting 300 tokens should either not have counts in the
	 *            usedCountRange or include all 2k tokens.<br/>
	 *            Set to 0 if the tail should not be cut.
	 * @param ignore
	 *            the tokens to never include
	 * @param optionalStringTransformer
	 *            to transform an object in a string (e.g. to escape it for safe
	 *            xhtml usage/inclusion), can be null to omit the transformation
	 * @param optionalElementComparator
	 *            comparator used to sort the elements or null to do a default
	 *            sorting
	 * @throws IOException
	 */
	public void writeToTagCloud(Writer w, IntegerRange freqRange, int desiredTagNumber, Set<T> ignore,
            ITransformer<T,String> optionalStringTransformer, Comparator<T> optionalElementComparator) throws IOException {
		
		log.info("Generating tagcloud for tags=" + desiredTagNumber + " freqRange=" + freqRange);
		// compute suitable existing tag frequency range for the desired number
		// of tags
		int quotaLeftForTagCountMin = 0;
		IntegerRange usedCountRange;
		if(desiredTagNumber > 0) {
			
			CountingMap<Integer> freq2members = new CountingMap<Integer>();
			for(Integer freq : this.tag2count.values()) {
				freq2members.index(freq);
			}
			int resultCount = 0;
			// start with highest frequency down
			int f = this.maxOccuringFrequency;
			// Starts at the smaller of the highest count and the range end, then walks down one
			// count at a time.
			if(freqRange.getEnd() < f) {
				f = freqRange.getEnd();
			}
			usedCountRange = new IntegerRange(f, f);
			int tagsWithFrequencyF;
			// Adds whole frequency groups until at least desiredTagNumber tags are collected or
			// frequency 1 is reached; the last group added may overshoot.
			do {
				tagsWithFrequencyF = freq2members.getCount(f);
				resultCount += tagsWithFrequencyF;
				usedCountRange.setStart(f);
				f--;
			} while(f >= 1 && resultCount < desiredTagNumber);
			// Quota for the lowest group is what remains after the higher groups. Example: desired
			// 10, groups of 4 and 8 give resultCount 12 and quota 10 - 4 = 6.
			quotaLeftForTagCountMin = (desiredTagNumber - (resultCount - tagsWithFrequencyF));
			log.debug("Desired tag range " + desiredTagNumber + " -> tag counts " + usedCountRange + " plus "
			        + quotaLeftForTagCountMin);
		} else {
			// Without a target no tail is cut; the quota stays 0 and is not applied further down.
			usedCountRange = freqRange;
		}
		
		assert usedCountRange.getStart() >= 0 : "used=" + usedCountRange;
		
		// write results
		w.write("<!--\n" + "\n freqRange=" + freqRange + " desiredTagNumber=" + desiredTagNumber + " => usedCountRange="
		        + usedCountRange + " quotaLefForLowestFreq=" + quotaLeftForTagCountMin + "  \n" + "\n-->");
		w.write("<div class='tagcloud'>");
		
		int tagCountMin = usedCountRange.getStart();
		int tagCountMax = usedCountRange.getEnd();
		
		// Math.log(0) is negative infinity and a count of 1 gives 0, so the lower bound is clamped
		// to 0.
		double tagCountMin_log = Math.log(tagCountMin);
		if(tagCountMin_log < 0) {
			tagCountMin_log = 0;
		}
		double tagCountMax_log = Math.log(tagCountMax);
		
		// and only the popular ones
		List<T> sortedTagList;
		if(optionalElementComparator == null) {
			sortedTagList = CollectionUtils.toSortedList(this.tag2count.keySet());
		} else {
			sortedTagList = CollectionUtils.toSortedList(this.tag2count.keySet(), optionalElementComparator);
		}
		for(T s : sortedTagList) {
			
			if(ignore.contains(s)) {
				continue;
			}
			
			int tagCount = this.tag2count.get(s);
			if(tagCount >= tagCountMin && tagCount <= tagCountMax) {
				
				assert tagCount >= tagCountMin && tagCount <= tagCountMax : ("min=" + tagCountMin + " count=" + tagCount
				        + " max=" + tagCountMax);
				
				// Only the first quota-many tags of the lowest frequency, in sort order, are
				// written; the rest of that group is dropped.
				if(tagCount == tagCountMin && desiredTagNumber > 0) {
					if(quotaLeftForTagCountMin > 0) {
						quotaLeftForTagCountMin--;
					} else {
						continue;
					}
				}
				
				// relative tag count between min and max
				double count_log = Math.log(tagCount);
				if(count_log < 0) {
					count_log = 0;
				}
				// When min and max are equal every tag gets the middle value 0.5.
				double count01 = StatsUtils.normalize01(tagCountMin_log, tagCountMax_log, count_log, 0.5);
				
				/*
				 * flatten the frequency histogram by logarithmizing first
				 */
				
				int cssClass0_20 = StatsUtils.scale(count01, 0, 20); // class in
				                                                     // 0..20
				int fontSize100 = StatsUtils.scale(count01, 100, 460); // font
				                                                       // size in
				                                                       // percent
				int colorHue = StatsUtils.scale(count01, 210, 311); // 0-360
				int alpha100 = StatsUtils.scale(count01, 50, 100); // alpha in
				                                                   // percent
				
				String style = "color: hsla(" + colorHue + ", 100%, 40%, " + (alpha100 / 100.0) + "); " + "font-size: "
				        + (fontSize100 / 100.0) + "em;"
				        + "position: relative; z-index: " + (21 - cssClass0_20) + ";";
				
				w.write("<span title='" + tagCount + "x' class='tag tag" + cssClass0_20 + "'" + "style='" + style + "'"
				        + ">");
				
				if(optionalStringTransformer != null) {
					String transformed = optionalStringTransformer.transform(s);
					w.write(transformed);
				} else {
					// Without a transformer the toString is written HTML-escaped, as in the other reports.
					w.write(escapeHtml(s.toString()));
				}
				
				w.write("</span>\n");
			}
		}
		
		w.write("</div>");
	}
	
	public List<Map.Entry<T,Integer>> sortByFrequency() {
		List<Map.Entry<T,Integer>> list = new ArrayList<Map.Entry<T,Integer>>();
		list.addAll(this.tag2count.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<T,Integer>>() {
			
			@Override
			public int compare(Map.Entry<T,Integer> a, Map.Entry<T,Integer> b) {
				// descending
				return b.getValue() - a.getValue();
			}
			
		});
		return list;
	}
	
	public void writeToTop100(Writer w) throws IOException {
		List<Map.Entry<T,Integer>> list = sortByFrequency();
		w.write("<ol>");
		// Fewer than 100 entries are all written; equal counts keep TreeMap key order since the
		// sort is stable.
		for(int i = 0; i < 100 && i < list.size(); i++) {
			Map.Entry<T,Integer> entry = list.get(i);
			w.write("<li><span class='term'>" + escapeHtml(String.valueOf(entry.getKey())) + "</span>" + "<span class='count'> ("
			        + entry.getValue() + "x)" + "</span></li>");
		}
		w.write("</ol>");
	}
	
}

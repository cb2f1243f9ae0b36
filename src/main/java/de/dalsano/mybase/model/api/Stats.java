package de.dalsano.mybase.model.api;

import java.util.Map;

import org.xydra.base.XId;

/**
 * Helper class to get some statistics about the content of an {@link IMyBase}.
 * 
 * 
 */
public class Stats {

	/**
	 * Prints to standard output; only relation usage counts are listed.
	 */
	public static void dump(ITripleStats tripleStats) {

		{
			// Memory is not measured; -1 is printed as placeholder, giving 0 MB.
			long membytes = -1;
			System.out.println("Memory: " + membytes + " bytes = " + membytes / (1024 * 1024) + " MB");
		}

		System.out.println("Triples: " + tripleStats.numberOfTriples());

		// predicates
		{
			Map<XId, Integer> map = tripleStats.relationUsageCounts();
			System.out.println("Properties: " + map.size());
			for(Map.Entry<XId, Integer> entry : map.entrySet()) {
				System.out.println("  Property " + entry.getKey() + " used " + entry.getValue() + " times");
			}
		}

	}

}

/*
 * Checks Memspace's deep size measure on small object graphs and its per-field statistics. Holder
 * chains give graphs of known shape, and arrays of fixed length make size differences exact.
 */
package de.dalsano.memspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class MemspaceTest {
	
	/**
	 * Two untyped slots and a link let tests share or duplicate arrays and build chains.
	 */
	static class Holder {
		Object a;
		Object b;
		Holder next;
	}
	
	/**
	 * Builds the chain back to front: each new holder points at the previous head, so the returned
	 * head reaches all length holders, each with its own string and empty map; length 0 returns
	 * null.
	 */
	private static Holder chain(final int length) {
		Holder head = null;
		for(int i = 0; i < length; i++) {
			final Holder h = new Holder();
			h.a = "item " + i;
			h.b = new HashMap<String,Integer>();
			h.next = head;
			head = h;
		}
		return head;
	}
	
	@Test
	public void sizeGrowsWithGraphAndSharedObjectCountsOnce() {
		assertTrue(Memspace.getSizeInBytes(chain(20)) > Memspace.getSizeInBytes(chain(10)));
		
		final int[] big = new int[1000];
		final Holder shared = new Holder();
		shared.a = big;
		shared.b = big;
		final Holder distinct = new Holder();
		distinct.a = big;
		distinct.b = big.clone();
		// Both holders reach big once, counted once in shared though referenced twice; only
		// distinct also reaches a copy, so the difference equals one array of 1000 ints.
		assertEquals(Memspace.getSizeInBytes(new int[1000]),
		        Memspace.getSizeInBytes(distinct) - Memspace.getSizeInBytes(shared));
	}
	
	@Test
	public void statsNameFieldsAboveTheFraction() {
		final Holder h = new Holder();
		h.a = new long[500];
		h.b = new long[1];
		final String all = Memspace.getStats(h, 0);
		assertTrue(all, all.contains("MemspaceTest$Holder#a"));
		assertTrue(all, all.contains("MemspaceTest$Holder#b"));
		
		// With 0.5, field a (500 longs) holds over half the total and is listed, while b (one
		// long) is not.
		final String big = Memspace.getStats(h, 0.5);
		assertTrue(big, big.contains("MemspaceTest$Holder#a"));
		assertFalse(big, big.contains("MemspaceTest$Holder#b"));
	}
}

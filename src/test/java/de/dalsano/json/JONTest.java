/*
 * Checks that JON builds nested values from dotted keys, reads them back, and writes JSON that
 * Jetty's independent parser accepts with the same values. Each test starts from JON.create and
 * chains put calls, and the chain's result holds every value put. Failures surface as exceptions:
 * a NaN number only when toJson runs, and a single-value read of a multi-valued key as
 * IllegalStateException.
 */
package de.dalsano.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.eclipse.jetty.util.ajax.JSON;
import org.junit.Test;

public class JONTest {
	
	@Test
	public void buildsNestedValueAndWritesValidJson() {
		// The dotted keys "size.w" and "size.h" become one nested "size" object, and the two
		// strings under "tags" become an array, as the expected text shows.
		final JON jon = JON.create().putString("name", "Say \"hi\"\n").putInt("size.w", 3).putInt("size.h", 4)
		        .putBoolean("ok", true).putString("tags", "a", "b");
		
		assertEquals("Say \"hi\"\n", jon.getString("name"));
		assertEquals(Integer.valueOf(4), jon.getInt("size.h"));
		
		final String json = jon.toJson(true);
		// The expected text pins both the insertion order (name, size, ok, tags) and the escaping
		// of the quote and the newline.
		assertEquals("{ \"name\":\"Say \\\"hi\\\"\\n\", \n  \"size\":{ \"w\":3, \"h\":4}, \"ok\":true, \n"
		        + "  \"tags\":[\"a\", \"b\"]}", json);
		// an independent parser reads the same values back
		final Map<?, ?> parsed = (Map<?, ?>)JSON.parse(json);
		assertEquals("Say \"hi\"\n", parsed.get("name"));
		// The parser returns whole numbers as Long, so the int 4 is compared as 4L.
		assertEquals(4L, ((Map<?, ?>)parsed.get("size")).get("h"));
		assertEquals(Boolean.TRUE, parsed.get("ok"));
		// Jetty parses the JSON array as Object[], which is wrapped in a list for comparison.
		assertEquals(List.of("a", "b"), List.of((Object[])parsed.get("tags")));
	}
	
	@Test
	public void rejectsNumbersJsonCannotExpress() {
		// putNumber accepts NaN; the check happens only on writing.
		final JON jon = JON.create().putNumber("x", Double.NaN);
		try {
			jon.toJson(true);
			fail("NaN written as JSON");
		} catch(final RuntimeException e) {
			// The writer's JSONException arrives wrapped as the cause of a RuntimeException.
			assertEquals(org.xydra.core.serialize.json.JSONException.class, e.getCause().getClass());
		}
	}
	
	@Test
	public void emptyChildAndCopiedChildrenKeepValidJsonAndPaths() {
		final JON jon = JON.create();
		// goTo on a key never set leaves an empty child that must still be written, and the
		// following put is read back from the root.
		jon.goTo("empty");
		jon.putString("next", "x");
		final Map<?, ?> parsed = (Map<?, ?>)JSON.parse(jon.toJson(true));
		assertTrue(parsed.containsKey("empty"));
		assertEquals("x", parsed.get("next"));
		
		final JON copy = JON.create();
		// putAll copies the nested child, so the dotted path still finds the value in the copy.
		copy.putAll(JON.create().putString("size.w", "3"));
		assertEquals("3", copy.getString("size.w"));
	}
	
	@Test(expected = IllegalStateException.class)
	public void singleValueReadOfSeveralValuesFails() {
		// Two values under one key make a single-value read fail.
		JON.create().putString("tags", "a", "b").getString("tags");
	}
}

package com.rentevio.gaeserver.rest;

import static com.valtevex.common.server.gae.GaeWebAppFixture.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.server.gae.GaeWebAppFixture;

import java.io.IOException;

import org.junit.Test;

/**
 * Serves {@link SonicGaeApp} over HTTP in the App Engine web app ({@link GaeWebAppFixture}); the
 * resources store events in App Engine's local datastore (appengine-testing, set up by the
 * resources themselves via GaeTestfixer).
 */
public class SonicHttpTest {

	@Test
	public void sendsAnEventAndQueriesItBack() throws IOException {
		String sent = get("/v2/send?subject=Alice&action=login&category=web&when=1600000000000&browser=firefox&callback=cb");
		assertEquals("200 /**/cb(true)", sent);
		get("/v2/send?subject=bob&action=login&category=mobile&when=1600000000000");

		// Start and end are the same millisecond; the range includes both ends, so the event sent
		// at that time is found.
		String found = get("/v2/events?start=1600000000000&end=1600000000000&category=web");
		assertTrue(found, found.startsWith("200 [{\"when\":1600000000000,\"key\":\"1600000000000-"));
		// values are stored lower-case, so the lower-cased filters find them; extra params are kept
		assertTrue(found, found.contains("\"subject\":\"alice\"") && found.contains("\"browser\":\"firefox\""));
		// The second event has another category, so the web filter leaves it out. An event sent
		// without a source is reported as lazyclient.
		assertTrue(found, found.contains("\"source\":\"lazyclient\"") && !found.contains("bob"));
	}

	@Test
	public void rejectsAnEventWithABadValue() throws IOException {
		// The space fails validation: the 400 body names the parameter, and the query below shows
		// nothing was stored.
		String res = get("/v2/send?subject=no+spaces&action=login&when=1600000001000");
		assertTrue(res, res.startsWith("400 ") && res.contains("subject"));
		assertEquals("200 []", get("/v2/events?start=1600000001000&end=1600000001000"));
	}

	@Test
	public void tellsTheTimeAndSendsOneClockTickPerMinute() throws IOException {
		String res = get("/v2/time?callback=cb");
		assertTrue(res, res.matches("200 /\\*\\*/cb\\(\\{\"time\":\\d+,\"apiversion\":\"2\",\"mood\":\":-\\)\"\\}\\)"));
		// Sonic's clock, not CronResource's /cron/{job}, in the same root app
		String time = get("/cron/clock");
		assertTrue(time, time.matches("200 Time is \\d+"));
		long now = Long.parseLong(time.substring("200 Time is ".length()));
		get("/cron/clock");
		// Floors to the start of the minute. For example, 1600000012345 gives 1599999960000, and
		// the query covers the following 59999 ms.
		long minute = now - now % 60000;
		String ticks = get("/v2/events?start=" + minute + "&end=" + (minute + 59999) + "&category=clock");
		// the unique id of the minute makes the second call overwrite the first tick
		assertEquals(ticks, 1, ticks.split("\"action\":\"tick\"", -1).length - 1);
	}

	@Test
	public void searchListsTheMetadataOfMatchingEvents() throws IOException {
		get("/v2/send?subject=zoe&action=plant&category=gardening&when=1600000002000");
		// a whole value is a prefix of itself; the matching events show all their values
		String found = get("/v2/search?q=gardening");
		assertTrue(found, found.startsWith("200 ") && found.contains("<h2>Used Subjects</h2>zoe, <br/>")
				&& found.contains("<h2>Used Actions</h2>plant, <br/>"));
		// q matches by prefix, so "gard" still finds the gardening category.
		assertTrue(found, get("/v2/search?q=gard").contains("<h2>Used Categories</h2>gardening, <br/>"));
	}

}

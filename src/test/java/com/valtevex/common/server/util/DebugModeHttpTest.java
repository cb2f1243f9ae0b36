package com.valtevex.common.server.util;

import static com.valtevex.common.server.gae.GaeWebAppFixture.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.server.gae.GaeWebAppFixture;

import java.io.IOException;

import org.junit.Test;
import org.xydra.env.Env;

/**
 * Serves {@link DebugMode} over HTTP at /admin/debugmode of the App Engine web app
 * ({@link GaeWebAppFixture}).
 */
public class DebugModeHttpTest {

	/**
	 * The steps depend on each other's order and leave debug mode off at the end.
	 */
	@Test
	public void switchesDebugModeAndShowsItWithoutParameter() throws IOException {
		// Switches both DebugMode and the Env configuration value.
		String on = get("/admin/debugmode?mode=true");
		assertTrue(on, on.startsWith("200 ") && on.contains("Debug mode is now true"));
		assertTrue(DebugMode.isOn());
		assertTrue(Env.get().conf().getBoolean(ConfParamsDebugMode.DEBUG_MODE));

		// default null: the state is only shown
		String shown = get("/admin/debugmode");
		assertTrue(shown, shown.startsWith("200 ") && shown.contains("Debug mode is now true"));
		assertTrue(DebugMode.isOn());

		// The value "no" switches the mode off, like false.
		String off = get("/admin/debugmode?mode=no");
		assertTrue(off, off.contains("Debug mode is now false"));
		assertFalse(DebugMode.isOn());
	}

}

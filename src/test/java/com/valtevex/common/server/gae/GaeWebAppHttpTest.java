/*
 * Requests the App Engine web app over HTTP. The first test starts its own Jetty on the unchanged
 * docroot, so the admin security constraint applies; the other tests share the fixture's server,
 * whose web.xml has that constraint removed.
 */
package com.valtevex.common.server.gae;

import static com.valtevex.common.server.gae.GaeWebAppFixture.get;
import static com.valtevex.common.server.gae.GaeWebAppFixture.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;

import org.junit.Test;
import org.xydra.jetty.DesktopJetty;

/**
 * The App Engine web app src/main/gae through its WEB-INF/web.xml ({@link GaeWebAppFixture}).
 */
public class GaeWebAppHttpTest {

	/**
	 * The timeout covers starting and stopping a server of its own.
	 */
	@Test(timeout = 60000)
	public void turnsAwayAllButAdmins() throws IOException {
		// as written: Jetty has no App Engine login, so the admin constraint turns everyone away
		DesktopJetty jetty = GaeWebAppFixture.jetty(GaeWebAppFixture.DOCROOT);
		URI uri = jetty.startServer();
		try {
			// The status code is the first three characters of the fixture's "code body" string.
			assertEquals(403, Integer.parseInt(GaeWebAppFixture.request(uri, "/admin/", null).substring(0, 3)));
			assertEquals(403, Integer.parseInt(GaeWebAppFixture.request(uri, "/cron/clock", null).substring(0, 3)));
		} finally {
			// Stopping in finally means a failed assertion does not leave this second server
			// running.
			jetty.stopServer();
		}
	}

	@Test
	public void servesTheAdminDashboardAndA404Page() throws IOException {
		String dashboard = get("/admin/");
		assertTrue(dashboard, dashboard.startsWith("200 ") && dashboard.contains("<h2>Common Admin on instance ")
				&& dashboard.contains("/admin/settings"));
		// The 404 body includes the requested path.
		assertEquals("404 Page not found: /no/such/page", get("/no/such/page"));
	}

	@Test
	public void answersACronJob() throws IOException {
		assertEquals("200 Cron received 'sendmails'", get("/cron/sendmails"));
	}

	@Test
	public void acceptsAPlainTextMail() throws IOException {
		String mail = "From: ann@example.com\r\nTo: bob@example.com\r\nSubject: Hi\r\n\r\nHello Bob\r\n";
		// The mail text is posted as the request body, and a reply of "200 " means an empty body.
		assertEquals("200 ", post("/_ah/mail/bob@example.com", mail));
	}

}

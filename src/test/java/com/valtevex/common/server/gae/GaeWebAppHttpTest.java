package com.valtevex.common.server.gae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.jetty.DesktopJetty;

/**
 * Serves the App Engine web app src/main/gae through its WEB-INF/web.xml with DesktopJetty on
 * loopback; App Engine's local services come up as in SonicHttpTest (GaeTestfixer, called by the
 * Sonic resources).
 */
public class GaeWebAppHttpTest {

	private static final Path DOCROOT = Paths.get("src/main/gae");

	/** @return status code and body */
	private static String get(final URI uri, final String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) uri.resolve(path).toURL().openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(20000);
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return c.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	private static DesktopJetty start(final Path docRoot) {
		IConfig conf = Env.get().conf();
		conf.set("jetty-port", 0);
		conf.set("jetty-docroot", docRoot.toString());
		DesktopJetty jetty = new DesktopJetty();
		jetty.configureFromConf(conf);
		return jetty;
	}

	@Test(timeout = 60000)
	public void servesSonicAndTheAdminDashboard() throws IOException {
		// as written: Jetty has no App Engine login, so the admin constraint turns everyone away
		DesktopJetty jetty = start(DOCROOT);
		URI uri = jetty.startServer();
		try {
			String time = get(uri, "/v2/time?callback=cb");
			assertTrue(time, time.startsWith("200 /**/cb({\"time\":"));
			assertEquals(403, Integer.parseInt(get(uri, "/admin/").substring(0, 3)));
			assertEquals(403, Integer.parseInt(get(uri, "/cron/clock").substring(0, 3)));
		} finally {
			jetty.stopServer();
		}

		// without the constraint, as for an admin that App Engine has let through
		Path copy = Files.createTempDirectory("gae");
		Files.createDirectories(copy.resolve("WEB-INF"));
		String webXml = new String(Files.readAllBytes(DOCROOT.resolve("WEB-INF/web.xml")), StandardCharsets.UTF_8);
		Files.write(copy.resolve("WEB-INF/web.xml"), webXml.replaceAll("(?s)<security-constraint>.*</security-constraint>", "")
				.getBytes(StandardCharsets.UTF_8));
		jetty = start(copy);
		uri = jetty.startServer();
		try {
			String dashboard = get(uri, "/admin/");
			assertTrue(dashboard, dashboard.startsWith("200 ") && dashboard.contains("<h2>Common Admin on instance ")
					&& dashboard.contains("/admin/settings"));
			// Sonic's clock, not CronResource's /cron/{job}, in the same root app
			String clock = get(uri, "/cron/clock");
			assertTrue(clock, clock.matches("200 Time is \\d+"));
		} finally {
			jetty.stopServer();
		}
	}

}

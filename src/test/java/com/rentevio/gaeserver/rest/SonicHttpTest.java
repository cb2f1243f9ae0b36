package com.rentevio.gaeserver.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.jetty.DesktopJetty;

/**
 * Serves {@link SonicGaeApp} over HTTP (DesktopJetty on loopback, Restless from a web.xml); the
 * resources store events in App Engine's local datastore (appengine-testing, set up by the
 * resources themselves via GaeTestfixer).
 */
public class SonicHttpTest {

	private static DesktopJetty jetty;
	private static URI uri;

	@BeforeClass
	public static void startJetty() throws IOException {
		IConfig conf = Env.get().conf();
		Path docRoot = Files.createTempDirectory("sonic");
		Files.createDirectories(docRoot.resolve("WEB-INF"));
		Files.write(docRoot.resolve("WEB-INF/web.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">\n"
				+ "  <servlet><servlet-name>sonic</servlet-name><servlet-class>org.xydra.restless.Restless</servlet-class>\n"
				+ "    <init-param><param-name>app</param-name><param-value>" + SonicGaeApp.class.getName() + "</param-value></init-param>\n"
				+ "    <init-param><param-name>" + SonicGaeApp.PUBLIC_PARAM + "</param-name><param-value>true</param-value></init-param>\n"
				+ "    <load-on-startup>1</load-on-startup></servlet>\n"
				+ "  <servlet-mapping><servlet-name>sonic</servlet-name><url-pattern>/*</url-pattern></servlet-mapping>\n"
				+ "</web-app>\n").getBytes(StandardCharsets.UTF_8));
		conf.set("jetty-port", 0);
		conf.set("jetty-docroot", docRoot.toString());
		jetty = new DesktopJetty();
		jetty.configureFromConf(conf);
		uri = jetty.startServer();
	}

	@AfterClass
	public static void stopJetty() {
		jetty.stopServer();
	}

	/** @return status code and body */
	private static String get(final String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) uri.resolve(path).toURL().openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void sendsAnEventAndQueriesItBack() throws IOException {
		String sent = get("/v2/send?subject=Alice&action=login&category=web&when=1600000000000&browser=firefox&callback=cb");
		assertEquals("200 /**/cb(true)", sent);
		get("/v2/send?subject=bob&action=login&category=mobile&when=1600000000000");

		String found = get("/v2/events?start=1600000000000&end=1600000000000&category=web");
		assertTrue(found, found.startsWith("200 [{\"when\":1600000000000,\"key\":\"1600000000000-"));
		// values are stored lower-case, so the lower-cased filters find them; extra params are kept
		assertTrue(found, found.contains("\"subject\":\"alice\"") && found.contains("\"browser\":\"firefox\""));
		assertTrue(found, found.contains("\"source\":\"lazyclient\"") && !found.contains("bob"));
	}

	@Test
	public void rejectsAnEventWithABadValue() throws IOException {
		String res = get("/v2/send?subject=no+spaces&action=login&when=1600000001000");
		assertTrue(res, res.startsWith("400 ") && res.contains("subject"));
		assertEquals("200 []", get("/v2/events?start=1600000001000&end=1600000001000"));
	}

	@Test
	public void clockSendsOneTickPerMinute() throws IOException {
		String time = get("/cron/clock");
		long now = Long.parseLong(time.substring("200 Time is ".length()));
		get("/cron/clock");
		long minute = now - now % 60000;
		String ticks = get("/v2/events?start=" + minute + "&end=" + (minute + 59999) + "&category=clock");
		// the unique id of the minute makes the second call overwrite the first tick
		assertEquals(ticks, 1, ticks.split("\"action\":\"tick\"", -1).length - 1);
	}

	@Test
	public void tellsTheTimeAsJsonp() throws IOException {
		String res = get("/v2/time?callback=cb");
		assertTrue(res, res.matches("200 /\\*\\*/cb\\(\\{\"time\":\\d+,\"apiversion\":\"2\",\"mood\":\":-\\)\"\\}\\)"));
	}

}

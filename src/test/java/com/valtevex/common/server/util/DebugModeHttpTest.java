package com.valtevex.common.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;

/**
 * Serves {@link DebugMode} over HTTP: DesktopJetty on loopback, a docroot whose WEB-INF/web.xml
 * mounts Restless with {@link App}.
 */
public class DebugModeHttpTest {

	/** The Restless app of this test: the DebugMode routes plus one with a required 'mode'. */
	public static class App {
		public static void restless(final Restless restless, final String prefix) {
			DebugMode.restless(restless, "");
			restless.addMethod("/debugmode-required", "GET", DebugMode.class, "index", true,
					new RestlessParameter("mode"));
		}
	}

	private static DesktopJetty jetty;
	private static URI uri;

	@BeforeClass
	public static void startJetty() throws IOException {
		IConfig conf = Env.get().conf();
		new ConfParamsDebugMode().configureDefaults(conf);
		Path docRoot = Files.createTempDirectory("docroot");
		Files.createDirectories(docRoot.resolve("WEB-INF"));
		Files.write(docRoot.resolve("WEB-INF/web.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">\n"
				+ "  <servlet>\n"
				+ "    <servlet-name>restless</servlet-name>\n"
				+ "    <servlet-class>org.xydra.restless.Restless</servlet-class>\n"
				+ "    <init-param><param-name>app</param-name><param-value>" + App.class.getName()
				+ "</param-value></init-param>\n"
				+ "    <load-on-startup>1</load-on-startup>\n"
				+ "  </servlet>\n"
				+ "  <servlet-mapping><servlet-name>restless</servlet-name><url-pattern>/*</url-pattern></servlet-mapping>\n"
				+ "</web-app>\n").getBytes(StandardCharsets.UTF_8));
		// port 0: Jetty takes a free port, startServer tells which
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
	public void switchesDebugModeAndShowsItWithoutParameter() throws IOException {
		String on = get("/debugmode?mode=true");
		assertTrue(on, on.startsWith("200 ") && on.contains("Debug mode is now true"));
		assertTrue(DebugMode.isOn());
		assertTrue(Env.get().conf().getBoolean(ConfParamsDebugMode.DEBUG_MODE));

		// default null: the state is only shown
		String shown = get("/debugmode");
		assertTrue(shown, shown.startsWith("200 ") && shown.contains("Debug mode is now true"));
		assertTrue(DebugMode.isOn());

		String off = get("/debugmode?mode=no");
		assertTrue(off, off.contains("Debug mode is now false"));
		assertFalse(DebugMode.isOn());
	}

	@Test
	public void missingRequiredParameterAnswers400() throws IOException {
		String res = get("/debugmode-required");
		assertEquals("400", res.substring(0, 3));
		assertTrue(res, res.contains("mode"));
	}

}

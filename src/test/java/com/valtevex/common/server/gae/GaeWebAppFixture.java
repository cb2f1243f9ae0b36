package com.valtevex.common.server.gae;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.jetty.DesktopJetty;

/**
 * The App Engine web app src/main/gae, served through its WEB-INF/web.xml with DesktopJetty on
 * loopback, once for all tests of a JVM; App Engine's local services come up through GaeTestfixer.
 * Jetty has no App Engine login, so the served copy of web.xml leaves out the admin constraint, as
 * for an admin that App Engine has let through.
 */
public class GaeWebAppFixture {

	public static final Path DOCROOT = Paths.get("src/main/gae");

	private static URI uri;

	public static DesktopJetty jetty(final Path docRoot) {
		IConfig conf = Env.get().conf();
		// Port 0 asks for any free port. The URI from startServer carries the port actually used.
		conf.set("jetty-port", 0);
		conf.set("jetty-docroot", docRoot.toString());
		DesktopJetty jetty = new DesktopJetty();
		jetty.configureFromConf(conf);
		return jetty;
	}

	public static synchronized URI uri() throws IOException {
		// Built and started once per JVM and never stopped. Synchronized, so tests that run
		// concurrently share one server.
		if (uri == null) {
			Path copy = Files.createTempDirectory("gae");
			Files.createDirectories(copy.resolve("WEB-INF"));
			String webXml = new String(Files.readAllBytes(DOCROOT.resolve("WEB-INF/web.xml")), StandardCharsets.UTF_8);
			// (?s) lets . cross line breaks. The greedy .* removes everything from the first
			// constraint to the last one, so every constraint goes.
			Files.write(copy.resolve("WEB-INF/web.xml"), webXml.replaceAll("(?s)<security-constraint>.*</security-constraint>", "")
					.getBytes(StandardCharsets.UTF_8));
			uri = jetty(copy).startServer();
		}
		return uri;
	}

	/** @return status code and body */
	public static String get(final String path) throws IOException {
		return request(uri(), path, null);
	}

	/** @return status code and body of a POST of the url-encoded form */
	public static String post(final String path, final String form) throws IOException {
		return request(uri(), path, form);
	}

	public static String request(final URI base, final String path, final String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) base.resolve(path).toURL().openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(20000);
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on 4xx and 5xx, so those bodies come from the error stream, which
		// may be null.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return c.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

}

package de.dalsano.dwz1.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.jetty.DesktopJetty;

/**
 * The server booted by its test path (config, model) with its web GUI on a free loopback port: an
 * item is created and its wiki text set through the routes the GUI's forms use.
 */
public class DenkWerkZeugServerTest {

	@Rule
	public Timeout timeout = Timeout.seconds(120);

	private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	@Test
	public void createItemAndEditItsTextThroughTheWebGui() throws Exception {
		String userHome = System.getProperty("user.home");
		// the server writes its conf, data and knowledge files below the user home
		File home = Files.createTempDirectory("dwz-home").toFile();
		System.setProperty("user.home", home.getPath());
		DesktopJetty jetty = new DesktopJetty();
		try {
			new DenkWerkZeugServer().configureForTests();
			IConfig conf = Env.get().conf();
			conf.setAs("jetty-port", 0);
			jetty.configureFromConf(conf);
			URI root = jetty.startServer();

			// the 'Create' form in the page header
			HttpResponse<String> created = post(root.resolve("/items/"), "create=true&content=" + enc("Test Item 42"));
			assertEquals(302, created.statusCode());
			URI item = root.resolve(created.headers().firstValue("Location").get());
			assertEquals("/item/testitem42/", item.getPath());
			HttpResponse<String> page = get(item);
			assertEquals(200, page.statusCode());
			assertTrue(page.body(), page.body().contains("<title>Test Item 42 (Item-view)"));

			// a harmless mistake releases the model lock: the write below still gets it
			assertEquals(500, post(root.resolve("/item/nosuch/content/"), "contentString=x").statusCode());
			// a CSS rule set as the item's style property is served with the item's class
			post(root.resolve("/item/testitem42/properties/"), "pId=style-att-css&oValue=" + enc(".${this} { color: red; }"));
			assertEquals(".testitem42 { color: red; }", get(root.resolve("/ext/css/")).body().split("\n")[1]);

			// the form of the 'Edit text' page
			assertTrue(get(root.resolve("/item/testitem42/edit")).body().contains("action=\"/item/testitem42/edit\""));
			HttpResponse<String> saved = post(root.resolve("/item/testitem42/edit"),
					"start=0&end=-1&version=-1&text=" + enc("Written in the test with a [Link Target]."));
			assertEquals(302, saved.statusCode());
			String body = get(item).body();
			assertTrue(body, body.contains("Written in the test with a "));
			assertTrue(body, body.contains("<a href='/item/linktarget/'>Link Target</a>"));
			// the literal route /item/{itemId}/raw wins over /item/{idOrName}/{command}
			String raw = get(root.resolve("/item/testitem42/raw")).body();
			assertFalse(raw, raw.contains("<title>"));
			assertTrue(raw, raw.contains("testitem42"));
		} finally {
			jetty.stopServer();
			System.setProperty("user.home", userHome);
			FileUtils.deleteQuietly(home);
		}
	}

	private static String enc(final String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private HttpResponse<String> get(final URI uri) throws Exception {
		return this.http.send(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	private HttpResponse<String> post(final URI uri, final String form) throws Exception {
		return this.http.send(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
				.build(), HttpResponse.BodyHandlers.ofString());
	}

}

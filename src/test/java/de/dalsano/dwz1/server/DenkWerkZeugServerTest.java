/*
 * Boots the server once for the class under a temporary user home, with its web GUI on a free
 * loopback port, then drives it over HTTP with the paths and form posts the GUI produces. All
 * tests share one server and one model, so each writing test uses its own item names.
 */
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.jetty.DesktopJetty;

/**
 * The server booted by its test path (config, model) with its web GUI on a free loopback port,
 * driven through the routes the GUI's links and forms use.
 */
public class DenkWerkZeugServerTest {

	/**
	 * Each test gets at most 120 seconds, so a hung request or a held lock fails the test instead
	 * of stalling the build.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	/**
	 * The real user home, kept so stopServer can restore the system property for later test
	 * classes.
	 */
	private static String userHome;
	private static File home;
	private static DesktopJetty jetty;
	private static URI root;

	@BeforeClass
	public static void startServer() throws Exception {
		userHome = System.getProperty("user.home");
		// the server writes its conf, data and knowledge files below the user home
		home = Files.createTempDirectory("dwz-home").toFile();
		System.setProperty("user.home", home.getPath());
		jetty = new DesktopJetty();
		new DenkWerkZeugServer().configureForTests();
		IConfig conf = Env.get().conf();
		// Port 0 leaves the choice of port to the system; the URI returned by startServer carries
		// the one actually bound.
		conf.setAs("jetty-port", 0);
		jetty.configureFromConf(conf);
		root = jetty.startServer();
	}

	@AfterClass
	public static void stopServer() {
		jetty.stopServer();
		System.setProperty("user.home", userHome);
		FileUtils.deleteQuietly(home);
	}

	@Test
	public void createItemAndEditItsTextThroughTheWebGui() throws Exception {
		// the 'Create' form in the page header
		HttpResponse<String> created = post("/items/", "create=true&content=" + enc("Test Item 42"));
		assertEquals(302, created.statusCode());
		// The Location header is resolved against the server root; the expected id is the content
		// lowercased with spaces removed, so "Test Item 42" becomes testitem42.
		URI item = root.resolve(created.headers().firstValue("Location").get());
		assertEquals("/item/testitem42/", item.getPath());
		HttpResponse<String> page = get(item);
		assertEquals(200, page.statusCode());
		assertTrue(page.body(), page.body().contains("<title>Test Item 42 (Item-view)"));

		// a harmless mistake releases the model lock: the write below still gets it
		assertEquals(500, post("/item/nosuch/content/", "contentString=x").statusCode());
		// a CSS rule set as the item's style property is served with the item's class
		post("/item/testitem42/properties/", "pId=style-att-css&oValue=" + enc(".${this} { color: red; }"));
		// The response's second line is expected to hold the rule with ${this} replaced by the
		// item id as class name.
		assertEquals(".testitem42 { color: red; }", get("/ext/css/").body().split("\n")[1]);

		// the form of the 'Edit text' page
		assertTrue(get("/item/testitem42/edit").body().contains("action=\"/item/testitem42/edit\""));
		HttpResponse<String> saved = post("/item/testitem42/edit",
				"start=0&end=-1&version=-1&text=" + enc("Written in the test with a [Link Target]."));
		assertEquals(302, saved.statusCode());
		String body = get(item).body();
		assertTrue(body, body.contains("Written in the test with a "));
		assertTrue(body, body.contains("<a href='/item/linktarget/'>Link Target</a>"));
		// the edit page shows the text, and the form sent back as it is keeps it
		String text = editPageText("testitem42");
		assertEquals("Written in the test with a [Link Target].", text);
		assertEquals(302, post("/item/testitem42/edit", "start=0&end=-1&version=0&text=" + enc(text)).statusCode());
		assertEquals(text, editPageText("testitem42"));
	}

	@Test
	public void rawDumpListsAttributesAndRelations() throws Exception {
		post("/items/", "create=true&content=Alice");
		HttpResponse<String> raw = get("/item/alice/raw");
		assertEquals(raw.body(), 200, raw.statusCode());
		assertTrue(raw.body(), raw.body().contains("* attribute 'pmodel-att-contentValue' = 'Alice'"));
		assertFalse(raw.body(), raw.body().contains("relation '"));

		// the 'add relation' form of the item page
		assertEquals(302, post("/item/alice/relation/", "pName=knows&oName=Bob").statusCode());
		String withRelation = get("/item/alice/raw").body();
		// The target name Bob is stored as the item id bob, and the dump lists each target on its
		// own line under the relation.
		assertTrue(withRelation, withRelation.contains("relation 'knows'\n* target 'bob'\n"));
	}

	@Test
	public void removingOneTargetOfARelationKeepsTheOthers() throws Exception {
		post("/items/", "create=true&content=Dora");
		post("/item/dora/relation/", "pName=knows&oName=Finn");
		post("/item/dora/relation/", "pName=knows&oName=Gus");
		// A plain GET on the relation/target path removes that one target and redirects; the
		// expected dump shows gus directly followed by the attributes section, so finn is gone and
		// gus stays.
		assertEquals(302, get("/item/dora/relation/knows/finn/").statusCode());
		String raw = get("/item/dora/raw").body();
		assertTrue(raw, raw.contains("relation 'knows'\n* target 'gus'\nattributes"));
	}

	@Test
	public void writesWithAMalformedItemIdLeaveTheModelLockFree() throws Exception {
		post("/items/", "create=true&content=Hal");
		// A space makes the id malformed; each of the three write routes must answer 500, and the
		// valid write on hal must then still get 302, which the test takes as proof the failed
		// writes released the model lock.
		assertEquals(500, post("/item/bad%20id/attributes/", "attributeId=a&attValue=v").statusCode());
		assertEquals(500, post("/item/bad%20id/property/color/", "oValue=x").statusCode());
		assertEquals(500, get("/item/bad%20id/relation/knows/bob/").statusCode());
		assertEquals(302, post("/item/hal/attributes/", "attributeId=a&attValue=v").statusCode());
	}

	@Test
	public void tableQueryWithStarShowsEveryPredicate() throws Exception {
		post("/items/", "create=true&content=Carol");
		post("/item/carol/relation/", "pName=likes&oName=Tea");
		// The subject is given by its display name Carol; predicates=* asks for every predicate,
		// so the likes relation and its target must appear as links.
		String table = get("/query/table/?subjects=Carol&predicates=*").body();
		assertTrue(table, table.contains("</table>"));
		assertTrue(table, table.contains("<a href='/item/likes/'>likes</a>"));
		assertTrue(table, table.contains("<a href='/item/tea/'>Tea</a>"));
	}

	private static String editPageText(final String itemId) throws Exception {
		String page = get("/item/" + itemId + "/edit").body();
		// Captures the textarea body up to the first '<'; without a match the assertion fails with
		// the whole page as message.
		Matcher textarea = Pattern.compile("<textarea name=\"text\"[^>]*>([^<]*)</textarea>").matcher(page);
		assertTrue(page, textarea.find());
		return textarea.group(1);
	}

	@Test
	public void builtInItemsAndTheModelsOwnAttributesAreNotOfferedForChange() throws Exception {
		post("/items/", "create=true&content=Eve");
		assertTrue(get("/item/eve/").body().contains("href=\"/item/eve/delete\""));
		assertFalse(get("/item/cds-rel-hasType/").body().contains("/delete"));
		String attributes = get("/item/eve/attributes/").body();
		assertTrue(attributes, attributes.contains("<td>Item</td>"));
		// The type attribute is shown (as Item) but has no link to its own attribute page, so it
		// is not offered for change.
		assertFalse(attributes, attributes.contains("/attribute/pmodel-att-type/"));
	}

	@Test
	public void unknownUrlAnswers404() throws Exception {
		assertEquals(404, get("/favicon.ico").statusCode());
	}

	private static String enc(final String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static HttpResponse<String> get(final String path) throws Exception {
		return get(root.resolve(path));
	}

	private static HttpResponse<String> get(final URI uri) throws Exception {
		return http.send(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> post(final String path, final String form) throws Exception {
		return http.send(HttpRequest.newBuilder(root.resolve(path)).timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
				.build(), HttpResponse.BodyHandlers.ofString());
	}

}

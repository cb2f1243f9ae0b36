/*
 * Checks string and binary content made through a content factory, and how a content type turns
 * into a URI. String content gets a charset in its type. Bytes of a text type decode in the
 * charset their type names, while a binary type yields no string. The last test checks that string
 * content for a binary type is rejected.
 */
package de.dalsano.cmodel.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalsano.cmodel.content.impl.ContentFactory;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ContentsTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own factory.
	 */
	private final CContentFactory factory = new ContentFactory();

	@Test
	public void contentValueAndItsContentType() {
		CBrowserRenderableContent text = Contents.createStringContent(this.factory, "Grüße",
				IanaContentType.TEXT_PLAIN);
		assertEquals("Grüße", text.getContentAsString());
		assertTrue(Contents.isStringContent(text));
		// The caller gave TEXT_PLAIN without a charset, and the content type still names utf-8.
		assertEquals("utf-8", ContentTypes.parseUri(text.getContentTypeUri()).getCharset());

		// bytes of a text type are decoded in the charset the type declares
		String latin1 = IanaContentType.to_IANA_URI("text", "plain", "ISO-8859-1");
		// The ISO-8859-1 bytes are decoded as ISO-8859-1, so the umlaut and the sharp s come back
		// intact.
		CBrowserRenderableContent bytes = this.factory.createBinaryContent(
				"Grüße".getBytes(StandardCharsets.ISO_8859_1), latin1);
		assertEquals("Grüße", bytes.getContentAsString());
		// Each of the five characters is one byte in ISO-8859-1, so the length is 5. In UTF-8, ü
		// and ß take two bytes each, which would give 7.
		assertEquals(5, bytes.getContentLength());

		// a binary type gives no string
		CBrowserRenderableContent png = Contents.createBinaryContent(this.factory, new byte[] { 1, 2 },
				IanaContentType.IMAGE_PNG);
		assertNull(png.getContentAsString());
		assertFalse(Contents.isStringContent(png));
	}

	@Test
	public void uriOfAVendorTreeTypeKeepsTheTreePrefix() {
		// Building the type with VendorTree puts the vnd. prefix in front of the subtype, both in
		// the type string and in the URI.
		IanaContentType vendor = new IanaContentType(IanaContentType.IanaRegistrationTree.VendorTree,
				IanaContentType.IanaTopLevelTypeName.Application, "example.data", false);
		assertEquals("application/vnd.example.data", vendor.getAsIanaContentTypeString());
		assertEquals(IanaContentType.to_IANA_URI("application", "vnd.example.data"), vendor.getUri());
	}

	/**
	 * PNG is not a text type, so string content for it must fail.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void rejectsStringContentForBinaryType() {
		Contents.createStringContent(this.factory, "not an image", IanaContentType.IMAGE_PNG);
	}

}

package de.dalsano.texthtml.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextRendererTest {

	@Test
	public void rendersPlainTextAsSafeHtmlWithLinks() {
		assertEquals("1 &lt; 2 see <a target=\"_blank\" class=\"partial auto\" href=\"http://example.com/x\">"
				+ "example.com/x</a> now", TextRenderer.renderAsSafeHtml("1 < 2 see example.com/x now"));
		assertEquals("see <a target=\"_blank\" class=\"full auto\" href=\"https://x.com/y\">https://x.com/y</a> now",
				TextRenderer.renderAsSafeHtml("see https://x.com/y now"));
		assertEquals("open <a target=\"_blank\" class=\"file auto\" href=\"file:///tmp/a.txt\">file:///tmp/a.txt</a> now",
				TextRenderer.renderAsSafeHtml("open file:///tmp/a.txt now"));
	}

}

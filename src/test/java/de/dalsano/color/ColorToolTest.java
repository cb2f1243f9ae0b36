/*
 * Checks that colours parse from CSS names and hex strings, survive conversion to HSL and back to
 * CSS hex, keep their alpha, and that unparseable input yields null.
 */
package de.dalsano.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ColorToolTest {
	
	@Test
	public void parsesNamesAndHexAndConvertsViaHslAndBack() {
		final HSLColor red = ColorTool.parse("Red").toHSL();
		assertEquals(0, red.getHue360(), 1e-9);
		assertEquals(1, red.getSaturation(), 1e-9);
		assertEquals(0.5, red.getLuminance(), 1e-9);
		assertEquals("#FF0000", red.toRGB().toCssHex());
		
		final HSLColor pink = ColorTool.parse("#E4AEAE").toHSL();
		// #E4AEAE has red as its largest channel (0xE4) and equal green and blue, so its hue is 0.
		assertEquals(0, pink.getHue360(), 1e-9);
		assertEquals("#E4AEAE", pink.toRGB().toCssHex());
		assertEquals("#4682B4", ColorTool.parse("steelblue").toHSL().toRGB().toCssHex());
		// The three-digit form doubles each digit, so f a 0 becomes FF AA 00.
		assertEquals("#FFAA00", ColorTool.parse("#fa0").toCssHex());
	}
	
	@Test
	public void colorsKeepTheirAlpha() {
		assertEquals(1, ColorTool.brighter(ColorTool.parse("steelblue"), 0.8).getAlpha(), 1e-9);
		
		new HSLColor(0, 0, 0.2).getReadable().setAlpha(0.5);
		assertEquals(1, HSLColor.WHITE.getAlpha(), 1e-9);
	}
	
	@Test
	public void rejectsUnknownName() {
		assertNull(ColorTool.tryParse("reddish"));
		assertNull(ColorTool.tryParse("#GGGGGG"));
	}
}

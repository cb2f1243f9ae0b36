package de.dalsano.color;

import java.util.Map;

public class ColorTool extends MPL_ColorTool {
	
	private static final double ONE_THIRD = 1.0 / 3;
	
	private static final double TWO_THIRDS = 2.0 / 3;
	
	public static RGBColor brighter(final RGBColor c, final double f) {
		// Divides by f, so f below 1 brightens and f above 1 darkens; each channel is capped at
		// 255 and alpha is kept from c.
		return new RGBColor(Math.min(c.getRed255() / f, 255), Math.min(
		        c.getGreen255() / f, 255), Math.min(c.getBlue255() / f, 255), c.getAlpha());
	}
	
	/**
	 * Converts a hue/saturation/value color to RGB. Conversion formula adapted
	 * from http://en.wikipedia.org/wiki/HSL_color_space.
	 * 
	 * @param h360
	 *            hue in degrees
	 * @param s100
	 *            saturation
	 * @param l100
	 *            value
	 * @param alpha
	 * 
	 * @return RGB representation
	 */
	static final RGBColor hslToRgb(final double h360, final double s100,
	        final double l100, final double alpha) {
		
		/*
		 * var chroma = saturation × value
		 * 
		 * var hdash = hue/60
		 * var x = chroma × (1 - abs(hdash modulo 2 - 1))
		 * 
		 * (r1, g1, b1) =
		 * if 0 ≤ hdash < 1: (chroma, x, 0)
		 * if 1 ≤ hdash < 2: (x, chroma, 0)
		 * if 2 ≤ hdash < 3: (0, chroma, x)
		 * if 3 ≤ hdash < 4: (0, x, chroma)
		 * if 4 ≤ hdash < 5: (x, 0, chroma)
		 * if 5 ≤ hdash < 6: (chroma, 0, x)
		 * 
		 * var m = value - chroma
		 * 
		 * (r, g, b) = (r1 + m, g1 + m, b1 + m)
		 */
		
		final double chroma = s100 * l100;
		
		// Expects s100 and l100 as fractions, since chroma is their product; with h360 = 120,
		// hdash = 2 and x = chroma, giving pure green.
		final double hdash = h360 / 60;
		final double x = chroma * (1 - Math.abs(hdash % 2 - 1));
		double r = 0;
		double g = 0;
		double b = 0;
		// Negative hue falls into this first branch; hue of 360 or more matches no branch and
		// leaves r, g, b at m.
		if(hdash < 1) {
			r = chroma;
			g = x;
		} else if(hdash < 2) {
			r = x;
			g = chroma;
		} else if(hdash < 3) {
			g = chroma;
			b = x;
		} else if(hdash < 4) {
			g = x;
			b = chroma;
		} else if(hdash < 5) {
			r = x;
			b = chroma;
		} else if(hdash < 6) {
			r = chroma;
			b = x;
		}
		
		final double m = l100 - chroma;
		r += m;
		g += m;
		b += m;
		
		return new RGBColor(r, g, b, alpha);
	}
	
	/**
	 * @param hsl
	 *            color to convert
	 * @return rgb color
	 */
	public static RGBColor hslToRgb(final HSLColor hsl) {
		final double hue = hsl.getHue1();
		final double sat = hsl.getSaturation();
		final double lum = hsl.getLuminance();
		
		// Gray needs no hue; lum 0.5 gives 127.5 on every channel.
		if(sat == 0) {
			final double gray = lum * 255;
			return new RGBColor(gray, gray, gray, hsl.getAlpha());
		}
		
		final double m2;
		if(lum < 0.5) {
			m2 = lum * (1 + sat);
		} else {
			m2 = lum + sat - lum * sat;
		}
		final double m1 = 2 * lum - m2;
		
		// Red sits one third of a turn ahead and blue one third behind, so h = 0 gives r from hue
		// 1/3, g from 0, b from -1/3.
		final double r = ColorTool.hueToRgb(m1, m2, hue + ONE_THIRD) * 255;
		final double g = ColorTool.hueToRgb(m1, m2, hue) * 255;
		final double b = ColorTool.hueToRgb(m1, m2, hue - ONE_THIRD) * 255;
		return new RGBColor(r, g, b, hsl.getAlpha());
	}
	
	private static double hueToRgb(final double m1, final double m2,
	        final double h) {
		double h2 = h;
		// Wraps the offset hue once into [0, 1]; a single step is enough because the input is in
		// [0, 1] shifted by at most one third.
		if(h2 < 0) {
			h2 += 1;
		}
		if(h2 > 1) {
			h2 -= 1;
		}
		if(6 * h2 < 1) {
			return m1 + (m2 - m1) * 6 * h2;
		}
		if(2 * h2 < 1) {
			return m2;
		}
		if(3 * h2 < 2) {
			return m1 + (m2 - m1) * ((TWO_THIRDS - h2) * 6);
		}
		return m1;
	}
	
	public static void main(final String[] args) {
		final RGBColor red = ColorTool.parse("red");
		final RGBColor fuchsia = ColorTool.parse("fuchsia");
		
		System.out.println(red.toHSL().toCssHSLA());
		System.out.println(fuchsia.toHSL().toCssHSLA());
		
		ColorTool.dumpDiff("red", "fuchsia");
		
	}
	
	public static RGBColor tryParse(final String colorDef) {
		try {
			return ColorTool.parse(colorDef);
		} catch(final IllegalArgumentException e) {
			return null;
		}
	}
	
	public static RGBColor defineRGBA(final double r255, final double g255,
	        final double b255, final double alpha) {
		return new RGBColor(r255, g255, b255, alpha);
	}
	
	public static HSLColor defineHSLA(final double h360, final double s100,
	        final double l100, final double alpha100) {
		return new HSLColor(h360, s100 / 100, l100 / 100, alpha100 / 100);
	}
	
	public static final HSLColor rgbToHsl(final RGBColor rgb) {
		
		final double r = rgb.getRed1();
		final double g = rgb.getGreen1();
		final double b = rgb.getBlue1();
		
		// r, g, and b are in the set [0..1]; h is returned in [0..360],
		// s and l in [0..1].
		
		final double max = Math.max(r, Math.max(g, b));
		final double min = Math.min(r, Math.min(g, b));
		
		// Calculate L:
		final double l = (max + min) / 2;
		
		// ...and now S. But first, check for the degenerate case of
		// zero chroma:
		final double chroma = max - min;
		
		// Gray has no hue, and s would divide by zero when max + min is 0 or 2.
		if(chroma == 0) {
			return new HSLColor(0, 0, l, rgb.getAlpha());
		}
		
		// If we get here, it's safe to calculate S.
		double s = 0;
		if(l < 0.5) {
			s = chroma / (max + min);
		} else {
			s = chroma / (2 - max - min);
		}
		
		// Calculate H:
		double h = 0;
		// Never true here, since chroma == 0 returned above.
		if(chroma == 0) {
			h = 0;
		} else if(max == r) {
			h = 0 + (g - b) / chroma;
		} else if(max == g) {
			h = 2 + (b - r) / chroma;
		} else if(max == b) {
			h = 4 + (r - g) / chroma;
		}
		
		h = h * 60;
		// Red-dominant colors with b > g give negative h; adding 360 keeps hue in [0, 360).
		if(h < 0) {
			h = h + 360;
		}
		return new HSLColor(h, s, l, rgb.getAlpha());
	}
	
	/**
	 * Unlike brighter, this is an instance method; f is a multiplier and alpha is always 0.
	 */
	public RGBColor darker(final RGBColor c, final double f) {
		return new RGBColor(Math.max(c.getRed255() * f, 0), Math.max(
		        c.getGreen255() * f, 0), Math.max(c.getBlue255() * f, 0), 0);
	}
	
	public static String nameColor(final RGBColor rgb) {
		final HSLColor orig = rgb.toHSL();
		
		// 360 acts as an upper bound larger than any diff, whose terms each lie in [0, 1].
		double prevDiff = 360;
		String prevName = null;
		double nextDiff = 360;
		String nextName = null;
		for(final Map.Entry<String,RGBColor> e : ColorTool.namedColors.entrySet()) {
			final HSLColor comp = e.getValue().toHSL();
			final double diff = diff(orig, comp);
			if(comp.getHue360() < orig.getHue360()) {
				if(diff < prevDiff) {
					prevDiff = diff;
					prevName = e.getKey();
					System.out.println("Closer prev: " + e.getKey());
				}
			} else {
				if(diff < nextDiff) {
					nextDiff = diff;
					nextName = e.getKey();
					System.out.println("Closer next: " + e.getKey());
				}
			}
		}
		// Either side is "null" when no named color falls on that side of the hue.
		return prevName + "-" + nextName;
	}
	
	private static double diff(final HSLColor a, final HSLColor b) {
		// Plain difference, so hues near 0 and near 1 count as far apart though they are close on
		// the wheel.
		final double huedif = Math.abs(a.getHue1() - b.getHue1());
		final double lumdif = Math.abs(a.getLuminance() - b.getLuminance());
		final double satdif = Math.abs(a.getSaturation() - b.getSaturation());
		
		return huedif * huedif + lumdif * lumdif + satdif * satdif;
	}
	
	public static void dumpDiff(final String color1, final String color2) {
		final RGBColor a1 = ColorTool.parse(color1);
		final RGBColor a2 = ColorTool.parse(color2);
		final HSLColor h1 = a1.toHSL();
		final HSLColor h2 = a2.toHSL();
		
		final HSLColor h3 = h1.minus(h2);
		
		System.out.println(h3.toCssHSLA());
	}
	
	public static HSLColor mix(final double a, final HSLColor colorA,
	        final double b, final HSLColor colorB) {
		// Linear mix of hue degrees, so 350 and 10 mix to 180, not 0; a + b must not be zero.
		return new HSLColor((a * colorA.getHue360() + b * colorB.getHue360())
		        / (a + b), (a * colorA.getSaturation() + b
		        * colorB.getSaturation()) / (a + b), (a * colorA.getLuminance()
		        + b * colorB.getLuminance()) / (a + b), (a * colorA.getAlpha()
		        + b * colorB.getAlpha()) / (a + b));
	}
	
}

/*
 * Holds a color as a hue in degrees plus saturation, luminance and alpha as fractions of 1, and
 * derives new colors by moving those channels toward 0, 1 or the middle. Most adjustments return a
 * new instance, but setAlpha changes this one in place. Conversion to RGB is delegated to
 * ColorTool, and format truncates values into fixed-width strings.
 */
package de.dalsano.color;

public class HSLColor {
	
	private final static double OPAQUE = 1.0d;
	private double hue;
	private double saturation;
	private double luminance;
	private double alpha = 0;
	
	/**
	 * 
	 * @param hue
	 *            360°
	 * @param saturation
	 *            1.0
	 * @param luminance
	 *            1.0
	 */
	public HSLColor(final double hue, final double saturation,
	        final double luminance) {
		// Defaults alpha to opaque. The range checks below run only when assertions are enabled,
		// and the four-argument constructor checks nothing.
		this(hue, saturation, luminance, OPAQUE);
		assertRange360(hue);
		assertRange1(saturation);
		assertRange1(luminance);
	}
	
	private static void assertRange360(final double d) {
		assert 0 <= d && d <= 360;
	}
	
	public HSLColor(final double hue, final double saturation,
	        final double luminance, final double alpha) {
		this.hue = hue;
		this.saturation = saturation;
		this.luminance = luminance;
		this.alpha = alpha;
	}
	
	public double getAlpha() {
		return this.alpha;
	}
	
	/**
	 * @return 360°
	 */
	public double getHue360() {
		return this.hue;
	}
	
	/**
	 * @return 1.0
	 */
	public double getHue1() {
		return getHue360() / 360.0d;
	}
	
	/**
	 * @return 1.0
	 */
	public double getLuminance() {
		return this.luminance;
	}
	
	/**
	 * @return 1.0
	 */
	public double getSaturation() {
		return this.saturation;
	}
	
	@Override
	public String toString() {
		return "H=" + this.hue + "°,S=" + this.saturation + "%,L="
		        + this.luminance + "%,alpha=" + this.alpha;
	}
	
	/**
	 * To RGB
	 * 
	 * @return RGBColor of this HSLColor
	 */
	public RGBColor toRGB() {
		return ColorTool.hslToRgb(this);
	}
	
	public HSLColor desaturate(final double amountFactor) {
		assertRange1(amountFactor);
		// Scales saturation down in proportion: 0.8 with factor 0.25 gives 0.6, and factor 1
		// yields gray.
		return new HSLColor(getHue360(), getSaturation() - amountFactor
		        * getSaturation(), getLuminance(), getAlpha());
	}
	
	public HSLColor saturate(final double amountFactor) {
		assertRange1(amountFactor);
		// Moves saturation toward 1 by a share of the gap: 0.6 with factor 0.5 gives 0.8.
		return new HSLColor(getHue360(), getSaturation() + amountFactor
		        * (1 - getSaturation()), getLuminance(), getAlpha());
	}
	
	public HSLColor shade(final double amountFactor) {
		assertRange1(amountFactor);
		// Darkens by cutting luminance in proportion toward 0: 0.6 with factor 0.5 gives 0.3.
		return new HSLColor(getHue360(), getSaturation(), getLuminance()
		        - amountFactor * getLuminance(), getAlpha());
	}
	
	private static void assertRange1(final double d) {
		assert 0 <= d && d <= 1;
	}
	
	public HSLColor tint(final double amountFactor) {
		assertRange1(amountFactor);
		/*
		 * if lum == 0.5 add 0.5 -> 1
		 * if lum == 0.4 add 0.6 -> 1
		 */
		final double missingLum = 1 - getLuminance();
		// Closes the given share of the distance to white: luminance 0.4 with factor 0.5 gives
		// 0.7.
		return new HSLColor(getHue360(), getSaturation(), getLuminance()
		        + amountFactor * missingLum, getAlpha());
	}
	
	public boolean isPure() {
		return getSaturation() == 1;
	}
	
	public HSLColor minus(final HSLColor other) {
		// Computes each component as a difference, so results can be negative, and no range check
		// applies because the four-argument constructor is used.
		return new HSLColor(getHue360() - other.getHue360(),
		        getSaturation() - other.getSaturation(), getLuminance()
		                - other.getLuminance(), getAlpha() - other.getAlpha());
	}
	
	public String toCssHSLA() {
		return "hsla(" + getHue360() + ", " + (100 * getSaturation()) + "%, "
		        + (100 * getLuminance()) + "%, " + getAlpha() + ")";
	}
	
	public static void main(final String[] args) {
		final RGBColor rgb = ColorTool.parse("#E4AEAE");
		System.out.println(rgb.toCssHex());
		System.out.println(rgb.toHSL());
		System.out.println(rgb.toHSL().toCssHSLA());
	}
	
	/**
	 * Public and mutable, so changing it affects every rounded getter.
	 */
	public static int ROUNDING_PRECISION = 3;
	
	public String getHueRounded() {
		// Uses the hue as a fraction of 1, not in degrees.
		return format(getHue1(), ROUNDING_PRECISION);
	}
	
	public String getSaturationRounded() {
		return format(getSaturation(), ROUNDING_PRECISION);
	}
	
	public String getLuminanceRounded() {
		return format(getLuminance(), ROUNDING_PRECISION);
	}
	
	public String getAlphaRounded() {
		return format(getAlpha(), ROUNDING_PRECISION);
	}
	
	public static String format(final double d, final int digitsAfterDot) {
		final String s = "" + d;
		final String[] parts = s.split("\\.");
		// Pads the fraction with zeros and then cuts it, so digits are truncated, not rounded: 0.5
		// with 3 digits gives 0.500, and 12.34567 gives 12.345.
		parts[1] = parts[1] + "00000000000000000000";
		if(parts[1].length() > digitsAfterDot) {
			parts[1] = parts[1].substring(0, digitsAfterDot);
		}
		return parts[0] + "." + parts[1];
	}
	
	/**
	 * builder-style method
	 * 
	 * @param alpha
	 *            0..1
	 * @return this color, modified
	 */
	public HSLColor setAlpha(final double alpha) {
		this.alpha = alpha;
		return this;
	}
	
	public static final HSLColor BLACK = new HSLColor(0, 0, 0);
	public static final HSLColor WHITE = new HSLColor(0, 0, 1);
	
	public HSLColor getReadable() {
		// Copies keep callers from changing the shared constants, for example through setAlpha.
		return getReadable(WHITE.copy(), BLACK.copy());
	}
	
	public HSLColor getReadable(final HSLColor whitish, final HSLColor blackish) {
		// Dark colors, with luminance below 0.5, get the light option and all others get the dark
		// one.
		if(getLuminance() < 0.5) {
			return whitish;
		} else {
			return blackish;
		}
	}
	
	public HSLColor moveLuminanceToMiddle(final double factor) {
		final HSLColor c = copy();
		// Factor 1 lands exactly on 0.5 and factor 0 keeps the value: luminance 0.2 with factor
		// 0.5 becomes 0.35.
		if(getLuminance() < 0.5) {
			c.luminance = c.luminance + factor * (0.5 - c.luminance);
		} else {
			c.luminance = c.luminance - factor * (c.luminance - 0.5);
		}
		return c;
	}
	
	private HSLColor copy() {
		return new HSLColor(getHue360(), getSaturation(), getLuminance(),
		        getAlpha());
	}
	
}

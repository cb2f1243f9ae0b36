package de.dalsano.color;

/**
 * <p>
 *     An RGB color
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class RGBColor {
	private static final double OPAQUE = 1.0;

	private double alpha;
	private double b;
	private double g;
	private double r;

	/**
	 * Constructor
	 *
	 * @param r     RGB red from 0-255
	 * @param g     RGB green from 0-255
	 * @param b     RGB blue from 0-255
	 * @param alpha alpha / transparency from 0 to 1
	 */
	public RGBColor(double r, double g, double b, double alpha) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.alpha = alpha;
	}

	/**
	 * Constructor; color is assumed opaque
	 *
	 * @param r RGB red from 0-255
	 * @param g RGB green from 0-255
	 * @param b RGB blue from 0-255
	 */
	public RGBColor(int r, int g, int b) {
		this(r, g, b, OPAQUE);
	}

	public double getAlpha() {
		return this.alpha;
	}

	/**
	 * @return The blue part of the RGB color
	 */
	public double getBlue255() {
		return this.b;
	}

	public int getBlueInt() {
		// Rounds half up, so 127.5 becomes 128.
		return (int) Math.round(this.b);
	}

	public double getGreen255() {
		return this.g;
	}

	public int getGreenInt() {
		return (int) Math.round(this.g);
	}

	/**
	 * @return The red part of the RGB color
	 */
	public double getRed255() {
		return this.r;
	}

	public int getRedInt() {
		return (int) Math.round(this.r);
	}

	public String toCssHex() {
		// Alpha is not part of the hex string, so translucent colors lose their transparency here.
		return "#" + toCssHex(getRedInt()) + toCssHex(getGreenInt()) + toCssHex(getBlueInt());
	}

	/**
	 * Return a color component as a two-digit uppercase hex string
	 */
	private static String toCssHex(int i) {
		// Pads to two digits only for values 0-255, e.g. 10 gives "0A"; larger or negative values
		// give longer strings.
		String s = Integer.toHexString(i).toUpperCase();
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	@Override
	public String toString() {
		return "r=" + this.r + ",g=" + this.g + ",b=" + this.b + ",alpha=" + this.alpha + " CSS: " + toCssHex();
	}

	public double getRed1() {
		// Scales to the range 0-1, e.g. 51 gives 0.2.
		return this.getRed255() / 255;
	}

	public double getGreen1() {
		return this.getGreen255() / 255;
	}

	public double getBlue1() {
		return this.getBlue255() / 255;
	}

	public HSLColor toHSL() {
		return ColorTool.rgbToHsl(this);
	}

	/**
	 * Changes this instance rather than a copy and returns it for chaining.
	 */
	public RGBColor setAlpha(double alpha) {
		this.alpha = alpha;
		return this;
	}

}

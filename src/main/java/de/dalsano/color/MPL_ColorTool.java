package de.dalsano.color;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parses CSS colours: the named colours of CSS and hex notation {@code #RRGGBB} or {@code #RGB}
 * (case-insensitive, surrounding blanks ignored).
 */
public class MPL_ColorTool {

	/** "name RRGGBB" pairs of the CSS named colours, in alphabetical order */
	private static final String NAMED_COLORS =
			"aliceblue F0F8FF antiquewhite FAEBD7 aqua 00FFFF aquamarine 7FFFD4 azure F0FFFF " +
			"beige F5F5DC bisque FFE4C4 black 000000 blanchedalmond FFEBCD blue 0000FF " +
			"blueviolet 8A2BE2 brown A52A2A burlywood DEB887 cadetblue 5F9EA0 chartreuse 7FFF00 " +
			"chocolate D2691E coral FF7F50 cornflowerblue 6495ED cornsilk FFF8DC crimson DC143C " +
			"cyan 00FFFF darkblue 00008B darkcyan 008B8B darkgoldenrod B8860B darkgray A9A9A9 " +
			"darkgreen 006400 darkgrey A9A9A9 darkkhaki BDB76B darkmagenta 8B008B darkolivegreen 556B2F " +
			"darkorange FF8C00 darkorchid 9932CC darkred 8B0000 darksalmon E9967A darkseagreen 8FBC8F " +
			"darkslateblue 483D8B darkslategray 2F4F4F darkslategrey 2F4F4F darkturquoise 00CED1 darkviolet 9400D3 " +
			"deeppink FF1493 deepskyblue 00BFFF dimgray 696969 dimgrey 696969 dodgerblue 1E90FF " +
			"firebrick B22222 floralwhite FFFAF0 forestgreen 228B22 fuchsia FF00FF gainsboro DCDCDC " +
			"ghostwhite F8F8FF gold FFD700 goldenrod DAA520 gray 808080 green 008000 " +
			"greenyellow ADFF2F grey 808080 honeydew F0FFF0 hotpink FF69B4 indianred CD5C5C " +
			"indigo 4B0082 ivory FFFFF0 khaki F0E68C lavender E6E6FA lavenderblush FFF0F5 " +
			"lawngreen 7CFC00 lemonchiffon FFFACD lightblue ADD8E6 lightcoral F08080 lightcyan E0FFFF " +
			"lightgoldenrodyellow FAFAD2 lightgray D3D3D3 lightgreen 90EE90 lightgrey D3D3D3 lightpink FFB6C1 " +
			"lightsalmon FFA07A lightseagreen 20B2AA lightskyblue 87CEFA lightslategray 778899 lightslategrey 778899 " +
			"lightsteelblue B0C4DE lightyellow FFFFE0 lime 00FF00 limegreen 32CD32 linen FAF0E6 " +
			"magenta FF00FF maroon 800000 mediumaquamarine 66CDAA mediumblue 0000CD mediumorchid BA55D3 " +
			"mediumpurple 9370DB mediumseagreen 3CB371 mediumslateblue 7B68EE mediumspringgreen 00FA9A mediumturquoise 48D1CC " +
			"mediumvioletred C71585 midnightblue 191970 mintcream F5FFFA mistyrose FFE4E1 moccasin FFE4B5 " +
			"navajowhite FFDEAD navy 000080 oldlace FDF5E6 olive 808000 olivedrab 6B8E23 " +
			"orange FFA500 orangered FF4500 orchid DA70D6 palegoldenrod EEE8AA palegreen 98FB98 " +
			"paleturquoise AFEEEE palevioletred DB7093 papayawhip FFEFD5 peachpuff FFDAB9 peru CD853F " +
			"pink FFC0CB plum DDA0DD powderblue B0E0E6 purple 800080 rebeccapurple 663399 " +
			"red FF0000 rosybrown BC8F8F royalblue 4169E1 saddlebrown 8B4513 salmon FA8072 " +
			"sandybrown F4A460 seagreen 2E8B57 seashell FFF5EE sienna A0522D silver C0C0C0 " +
			"skyblue 87CEEB slateblue 6A5ACD slategray 708090 slategrey 708090 snow FFFAFA " +
			"springgreen 00FF7F steelblue 4682B4 tan D2B48C teal 008080 thistle D8BFD8 " +
			"tomato FF6347 turquoise 40E0D0 violet EE82EE wheat F5DEB3 white FFFFFF " +
			"whitesmoke F5F5F5 yellow FFFF00 yellowgreen 9ACD32";

	/**
	 * The CSS named colours (lower-case name to opaque colour), in alphabetical order. The values are
	 * shared; {@link #parse(String)} hands out copies.
	 */
	public static final Map<String, RGBColor> namedColors = new LinkedHashMap<String, RGBColor>();

	static {
		// The string alternates name and hex, so index i is a name and i + 1 its value.
		final String[] parts = NAMED_COLORS.split(" ");
		for (int i = 0; i < parts.length; i += 2) {
			// Insertion into the LinkedHashMap keeps the alphabetical order; synonyms such as gray
			// and grey become separate, equal entries.
			namedColors.put(parts[i], hex6(parts[i + 1]));
		}
	}

	/**
	 * Radix 16 accepts upper and lower case, e.g. "F0" and "f0" both give 240.
	 */
	private static int hex(final String s) {
		return Integer.parseInt(s, 16);
	}

	private static RGBColor hex6(final String rrggbb) {
		// Two digits per channel: "E4AEAE" gives red 228, green 174, blue 174.
		return new RGBColor(hex(rrggbb.substring(0, 2)), hex(rrggbb.substring(2, 4)), hex(rrggbb.substring(4, 6)));
	}

	/**
	 * @param cssColor
	 *            e.g. "red", "Fuchsia", "#E4AEAE", "#fa0"
	 * @return a new opaque colour
	 * @throws IllegalArgumentException
	 *             if the text is neither a CSS colour name nor a 3- or 6-digit hex colour
	 */
	public static RGBColor parse(final String cssColor) {
		// Trimming and lower-casing in Locale.ROOT let " Fuchsia " find fuchsia regardless of the
		// default locale; null input throws NullPointerException.
		final String s = cssColor.trim().toLowerCase(Locale.ROOT);
		if (s.startsWith("#")) {
			final String digits = s.substring(1);
			// The regex must match the whole string, so "#ffaa00x" or 4- and 8-digit forms are
			// rejected.
			if (digits.matches("[0-9a-f]{6}")) {
				return hex6(digits);
			}
			if (digits.matches("[0-9a-f]{3}")) {
				// each digit doubles, so #fa0 is #ffaa00
				return new RGBColor(hex(digits.substring(0, 1)) * 17, hex(digits.substring(1, 2)) * 17,
				        hex(digits.substring(2, 3)) * 17);
			}
			throw new IllegalArgumentException("Not a CSS hex colour: '" + cssColor + "'");
		}
		// Names are looked up only after lower-casing; any unknown name, including an empty one,
		// throws below.
		final RGBColor named = namedColors.get(s);
		if (named == null) {
			throw new IllegalArgumentException("Not a CSS colour: '" + cssColor + "'");
		}
		// A new instance on each call, so the shared map value is never handed out.
		return new RGBColor(named.getRedInt(), named.getGreenInt(), named.getBlueInt());
	}
}

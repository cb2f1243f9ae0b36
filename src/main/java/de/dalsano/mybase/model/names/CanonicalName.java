package de.dalsano.mybase.model.names;

import de.dalsano.texthtml.text.JspWikiSyntax;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.texthtml.text.Unicodes;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.xydra.core.util.RegExUtil;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A canonical name.
 */
public class CanonicalName {

	/**
	 * Email and URI count as IRIs, see isIri().
	 */
	public static enum NameType {
		Email, URI, WikiName
	}

	private static final Logger log = LoggerFactory
			.getLogger(CanonicalName.class);

	/**
	 * 32 is SPACE, 160 is &nbsp;
	 */
	public static final int[] CHARS_IGNORED_IN_NAMES = new int[] { '-', 32,
			'_', '.', 160 };

	/**
	 * One or more ignored characters in a row form a single match, so a run like " - " is removed
	 * at once.
	 */
	public static final Pattern PATTERN_IGNORED_IN_NAMES = Pattern
			.compile(RegExUtil.toCharClass(CanonicalName.CHARS_IGNORED_IN_NAMES)
					+ "+");

	/**
	 * Rejects null, empty, whitespace-only text and text containing any character from
	 * Unicodes.unicodeNoName.
	 */
	public static boolean canBeUsedAsName(String content) {
		if (content == null) {
			return false;
		}
		if (content.length() == 0) {
			return false;
		}
		if (TextTool.trim(content).length() == 0) {
			return false;
		}
		if (TextTool.containsOneOf(content, Unicodes.unicodeNoName)) {
			return false;
		}
		return true;
	}

	public static String getCanonical(String originalName, boolean caseMatters)
			throws IllegalArgumentException {
		CanonicalName cn = CanonicalName.create(originalName);
		return cn.getCanonical(caseMatters);
	}

	/**
	 * @param name
	 * @return a canonical name
	 * @throws IllegalArgumentException
	 */
	public static CanonicalName create(String name)
			throws IllegalArgumentException {
		assert name != null : "name is null";
		if (!canBeUsedAsName(name)) {
			throw new IllegalArgumentException("Not a valid name '" + name
					+ "' (hint: check for control characters, utf8-bytes="
					+ Arrays.toString(name.getBytes(Unicodes.UTF8)) + ")");
		}
		assert name != null;
		assert name.length() > 0;
		// Trimming can empty the string even though canBeUsedAsName passed, which the next check
		// guards against.
		String trimmed = TextTool.trim(name);
		String normalized = trimmed;
		if (normalized.length() == 0) {
			throw new IllegalArgumentException("Not a valid name '" + normalized
					+ "', which was normalized from '" + name + "'");
		}

		// Rewrite mailto:xxx@gmail.com to xxx@gmail.com
		if (normalized.toLowerCase().startsWith("mailto:")) {
			// A bare "mailto:" is kept as the wiki name "mailto" instead of being cut down to an
			// empty string.
			if (normalized.length() == "mailto:".length()) {
				return new CanonicalName(name, "mailto", "mailto",
						NameType.WikiName);
			} else {
				normalized = normalized.substring("mailto:".length());
			}
		}

		/*
		 * Check if it is a scheme name
		 */

		Pair<String, String> schemeLocalpart = WikiNamespaceRegistry
				.parseToSchemaAndLocalpart(normalized);
		// A scheme with no registered handler leaves the text unchanged for the steps below.
		if (schemeLocalpart != null) {
			/*
			 * Transform it to a canonical string and continue processing it..
			 */
			WikiNamespaceRegistry schemeRegistry = WikiNamespaceRegistry.get();
			String scheme = schemeLocalpart.getFirst();
			String localPart = schemeLocalpart.getSecond();
			WikiNamespaceRegistry.ISchemeHandler handler = schemeRegistry.getHandler(scheme);
			if (handler != null) {
				String expanded = handler.handle(scheme, localPart);
				assert expanded.length() > 0;
				normalized = expanded;
			}
		}

		/*
		 * Now split into raw local part, scheme and/or host-part
		 */
		assert normalized.length() > 0;
		// Order matters: email first, then URI, then wiki name as the fallback for anything else.
		if (JspWikiSyntax.couldBeEmail(normalized)) {
			if (JspWikiSyntax.isEmailAddress(normalized)) {
				String canonicalWithCasing = normalized;
				String canonicalLowercased = TextTool
						.toLowercasedEmail(normalized);
				return new CanonicalName(name, canonicalWithCasing,
						canonicalLowercased, NameType.Email);
			}
		}
		// now we know it is not a valid email-address
		CanonicalName canonicalURI = createCanonicalURI(name, normalized);
		if (canonicalURI != null) {
			return canonicalURI;
		}
		// now we know it is not a URI. It must be wiki-name.
		normalized = toNormalizedWikiName(normalized);
		String canonicalWithCasing = normalized;
		String canonicalLowercased = canonicalWithCasing.toLowerCase();
		return new CanonicalName(name, canonicalWithCasing, canonicalLowercased,
				NameType.WikiName);

	}

	/**
	 * Returns null whenever the text is not taken as a URI, so the caller falls back to a wiki
	 * name.
	 */
	private static CanonicalName createCanonicalURI(String originalName,
			String normalized) {
		if (!JspWikiSyntax.couldBeURI(normalized)) {
			return null;
		}
		// Text like "1.2.2010" would parse as a host with a dotted name, so dates are excluded
		// first.
		if (CanonicalName.isDate(normalized)) {
			return null;
		}
		assert normalized.length() > 0;
		try {
			/*
			 * new URI(...) fails on invalid URIs. It does not do a
			 * DNS-check.
			 */
			URI uri = new URI(normalized);
			assert uri != null;
			uri = uri.normalize();
			assert uri != null;

			String host = uri.getHost();
			if (host == null) {
				/**
				 * Retry with an http:// prefix if no host could be found.
				 */
				uri = new URI("http://" + normalized).normalize();
				host = uri.getHost();
				if (host == null) {
					log.trace("Not a URI (no host), so we treat it as wiki name '"
							+ normalized + "'");
					return null;
				}
			}

			assert host != null;
			int i = host.lastIndexOf(".");
			if (i < 0) {
				return null;
			}
			if (i + 1 == host.length()) {
				// nothing after the '.'
				return null;
			}
			String topLevelDomainName = host.substring(i + 1);
			if (!TopLevelDomainName.isValid(topLevelDomainName)) {
				log.trace("String '" + uri.toString()
						+ "' has no valid top-level domain name");
				return null;
			}

			// now we know it is a valid URI
			String canonicalWithCasing = uri.toString();
			String canonicalLowercased = TextTool.toLowercasedURI(uri);
			return new CanonicalName(originalName, canonicalWithCasing,
					canonicalLowercased, NameType.URI);
		} catch (URISyntaxException e) {
			// this check is just to weed out total rubbish
			return null;
		}
	}

	public final static Pattern DATE = Pattern
			.compile("[0-9]{1,2}[.][0-9]{1,2}[.]([0-9]{2}|[0-9]{4})");

	public static boolean isDate(String s) {
		return DATE.matcher(s).matches();
	}

	/**
	 * Caps the long-name warning at 100 log lines for the life of the class.
	 */
	private static int warnTimes = 100;

	/**
	 * Convert a WikiWord or String to a normal form. Will remove characters in
	 * {@link #CHARS_IGNORED_IN_NAMES} and cast anything directly following an
	 * ignored character to upper case. Examples:
	 * "the very short text" => "theVeryShortText".
	 * @param raw
	 * @return the normalized name, or raw if too little would remain
	 */
	static String toNormalizedWikiName(String raw) {
		if (raw.length() > 300 && warnTimes-- > 0) {
			log.warn("Content length > 300 is not a good name: '" + raw + "'");
		}
		String normalized = CanonicalName.PATTERN_IGNORED_IN_NAMES.matcher(raw)
				.replaceAll(""), s;
		// If fewer than 2 characters remain after stripping, the raw text is returned unchanged,
		// e.g. "-a" stays "-a".
		if (normalized.length() < 2) {
			// emtpy or too short
			s = normalized = raw;
		} else {
			boolean skipping = false;
			StringBuilder buf = new StringBuilder();
			// Steps by code point so supplementary characters are neither split nor upper-cased by
			// half.
			for (int i = 0, c; i < raw.length(); i += Character.charCount(c)) {
				c = raw.codePointAt(i);
				if (TextTool.isOneOf(c, CanonicalName.CHARS_IGNORED_IN_NAMES)) {
					skipping = true;
				} else {
					// Only the first character after a run of ignored characters is upper-cased; a
					// leading one is upper-cased too, so "_foo" becomes "Foo".
					if (skipping) {
						skipping = false;
						c = Character.toUpperCase(c);
					}
					buf.appendCodePoint(c);
				}
			}
			s = buf.toString();
		}
		return s;
	}

	/**
	 * Only the original name survives serialization; the canonical forms and type are transient.
	 */
	private final transient String canonicalWithCasing;
	private final String name;
	private final transient String canonicalLowercased;
	private final transient NameType type;

	@Override
	public String toString() {
		return new StringBuilder().append("CanonicalName [")
				.append("name=").append(this.name)
				.append(", ").append("canonicalWithCasing=")
				.append(this.canonicalWithCasing)
				.append(", ").append("canonicalLowercase=")
				.append(this.canonicalLowercased)
				.append(", ").append("type=")
				.append(this.type).append("]").toString();
	}

	/**
	 * Maybe equals() should have parameter caseMatters too? In canonical
	 * compare mode we say <br>
	 * new CanonicalName("foo").equals(new CanonicalName("Foo") == true<br>
	 * but <br>
	 * new CanonicalName("foo").equals(new CanonicalName("Foo") == false<br>
	 * in non-canonical mode.
	 * @param other
	 * @param caseMatters
	 * @return
	 */
	public boolean isSameAs(CanonicalName other, boolean caseMatters) {
		return getCanonical(caseMatters).equals(other.getCanonical(caseMatters));
	}

	/**
	 * Private so that instances come only from create(), which validates the name.
	 */
	private CanonicalName(final String originalName,
			final String canonicalWithCasing, final String canonicalLowercased,
			NameType type) {
		assert originalName != null;
		this.name = originalName;
		this.canonicalWithCasing = canonicalWithCasing;
		this.canonicalLowercased = canonicalLowercased;
		this.type = type;
	}

	public String getCanonical(boolean caseMatters) {
		if (caseMatters) {
			return this.canonicalWithCasing;
		} else {
			return this.canonicalLowercased;
		}
	}

	/**
	 * @return the original raw name, as written by the user, e.g.
	 *         "Hello <i>You</i>!". So wiki markup has not been stripped.
	 */
	public String getName() {
		return this.name;
	}

	public NameType getType() {
		return this.type;
	}

	public boolean isIri() {
		return getType() == NameType.Email || getType() == NameType.URI;
	}

	static boolean isSameCanonicalName(final CanonicalName a, final String b,
			boolean caseMatters) {
		if (b == null) {
			return false;
		}
		return a.isSameAs(CanonicalName.create(b), caseMatters);
	}

	/**
	 * WARNING: Will implicitly convert String nameA, nameB into CanonicalName ->
	 * expensive!
	 * @param nameA
	 * @param nameB
	 * @param caseMatters
	 * @return true if nameA is the same canonical name as nameB.
	 */
	public static boolean isSameCanonicalName(final String nameA, final String nameB,
			boolean caseMatters) {
		assert nameA != null;
		if (nameB == null) {
			return false;
		}
		assert nameA != null;
		assert nameB != null;
		return isSameCanonicalName(CanonicalName.create(nameA), nameB, caseMatters);
	}

	/**
	 * Equality and hashing use the original name, not the canonical form, so "foo" and "Foo" are
	 * unequal here even though isSameAs(…, false) matches them.
	 */
	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CanonicalName other = (CanonicalName) obj;
		return this.name.equals(other.name);
	}

}

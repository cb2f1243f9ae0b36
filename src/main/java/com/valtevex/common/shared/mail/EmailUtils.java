package com.valtevex.common.shared.mail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.XyAssert;

public class EmailUtils {
	
	private static final Logger log = LoggerFactory.getLogger(EmailUtils.class);
	
	/**
	 * @param potentialEmailAddress
	 * @return true if the given string looks like a valid e-mail address
	 */
	public static boolean isValidEmail(final String potentialEmailAddress) {
		
		// Matching is on the whole string, so surrounding spaces or angle brackets fail; the host
		// needs at least one dot-terminated label before a top-level part of two or more letters
		// in a single case, unless it is exactly localhost.
		return potentialEmailAddress != null
		        && potentialEmailAddress
		                .matches("(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF._~!$&()*+;=:-]+)@"//
		                        + "(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF](?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF-]*[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF])?\\.)+"
		                        + "(?:[a-z]{2,}|[A-Z]{2,})"
		                        + "|localhost))");
	}
	
	public static String normalizeEmail(String raw) {
		assert raw != null;
		// Lower-casing uses the default locale, so the same address may normalise differently
		// under locales with special case rules.
		String result = raw.toLowerCase();
		// TODO can we do more here? we don't know anything about the service, e.g. outlook might have other ideas than gmail w.r.t. normalisation
		result = result.replace("@googlemail.com", "@gmail.com");
		return result;
	}
	
	/**
	 * Null never counts as a match, not even two nulls; otherwise both addresses are compared
	 * after normalizeEmail.
	 */
	public static boolean isSameRecipient(String email1, String email2) {
		return email1 != null
		        && email2 != null
		        && //
		        normalizeEmail(email1).equals(normalizeEmail(email2));
	}
	
	/**
	 * RFC1522 parser without MIME objects.
	 * 
	 * Example: <code>=?utf-8?q?Jana_K=c3=b6nig?= <jana.koenig@mailhost.example></code>
	 * 
	 * @param s
	 * @return
	 */
	public static String decodeRfc1522(String s) {
		// Walks the input one encoded word at a time; malformed input makes the method return the
		// original string unchanged rather than a partial result.
		String left = s;
		StringBuilder result = new StringBuilder();
		int start = left.indexOf("=?");
		while (start >= 0) {
			/* Text before the =? is unencoded. */
			result.append(left.substring(0, start));
			left = left.substring(start + "=?".length());
			
			/* Extract the character set and the encoding. */
			String[] parts = left.split("[?]");
			// A complete encoded word needs charset, encoding and text, so fewer than three
			// question-mark separated parts means the input cannot be decoded.
			if (parts.length < 3)
				return s;
			String charset = parts[0].toLowerCase();
			String encoding = parts[1].toLowerCase();
			// Split runs on everything after "=?", so parts[2] ends at the next question mark,
			// which is the one opening "?=".
			String encodedText = parts[2];
			
			/* Decode the text according to the encoding. */
			/* Only Quoted-Printable, a.k.a QP encoding, is supported; other encodings are skipped. */
			if (encoding.equals("q")) {
				try {
					// An unknown charset only prints the stack trace, and the encoded word is then
					// dropped from the result.
					encodedText = rfc1522qDecode(encodedText, charset);
					result.append(encodedText);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			/* What comes after the end of the encoded string? */
			int end = left.indexOf("?=", parts[0].length() + parts[1].length() + 2);
			// The terminator is searched from the start of the encoded text, so it is found after
			// the charset and encoding separators.
			if (end < 0)
				return s;
			left = left.substring(end + "?=".length());
			
			/* Next encoded string. */
			start = left.indexOf("=?");
		}
		
		/* Anything left after the last encoded string must be plain text. */
		result.append(left);
		
		return result.toString();
	}
	
	/**
	 * Underscores become spaces first, so a literal underscore must arrive as =5F to survive.
	 */
	public static String rfc1522qDecode(String s, String charset) throws UnsupportedEncodingException {
		/* For some inexplicable reason, the RFC 1522 standard allows mail */
		/* headers to be encoded in a special text format in which spaces are */
		/* converted to underscores. So, before doing anything else, we */
		/* change the underscores back to spaces. */
		String r = s.replace("_", " ");
		
		/* Now we have to find HEX numbers prefixed with =, hence the name. */
		/* Anything else should be treated as if it was ASCII. We build a */
		/* byte buffer for all of this. */
		ArrayList<Byte> bytes = new ArrayList<Byte>();
		for (int i = 0; i < r.length(); i++) {
			char c = r.charAt(i);
			if (c == '=') {
				// An '=' needs two following hex digits; if fewer remain, the text is returned
				// with underscores replaced but escapes still undecoded.
				if (!(i + 2 < r.length())) {
					log.warn("mis-used '='");
					return r;
				}
				final char h1 = r.charAt(i + 1);
				final char h2 = r.charAt(i + 2);
				// Skips the two hex digits so the loop resumes after the escape.
				i += 2;
				int d1 = fromHex(h1);
				int d2 = fromHex(h2);
				// For example "=c3" gives 12 * 16 + 3 = 195, stored as the signed byte -61.
				int digit = d1 * 16 + d2;
				bytes.add((byte)digit);
			} else {
				// Characters above 255 are truncated to their low byte, so only ASCII input passes
				// through unchanged.
				bytes.add((byte)c);
			}
		}
		
		/* Turn the raw bytes into a ByteArray object and convert the array */
		/* to the designated character set. */
		byte[] byteArray = new byte[bytes.size()];
		for (int i = 0; i < byteArray.length; i++)
			byteArray[i] = bytes.get(i);
		r = new String(byteArray, charset);
		return r;
	}
	
	/**
	 * Accepts upper and lower case digits; any other character throws, which rfc1522qDecode does
	 * not catch.
	 */
	private static int fromHex(char c) {
		switch (c) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'a':
		case 'A':
			return 10;
		case 'b':
		case 'B':
			return 11;
		case 'c':
		case 'C':
			return 12;
		case 'd':
		case 'D':
			return 13;
		case 'e':
		case 'E':
			return 14;
		case 'f':
		case 'F':
			return 15;
		}
		throw new IllegalArgumentException("Is not hex: '" + c + "'");
	}
	
	/**
	 * Only for dev usage.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		final String s = "=?utf-8?q?Jana_K=c3=b6nig?= <jana.koenig@mailhost.example>";
		System.out.println(s);
		String decoded = EmailUtils.decodeRfc1522(s);
		System.out.println(decoded);
		System.out.println("--");
		System.out
		        .println("(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF._~!$&()*+;=:-]+)@"//
		                + "(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF](?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF-]*[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF])?\\.)+"
		                + "(?:[a-z]{2,}|[A-Z]{2,})|localhost))");
		
		assert isValidEmail("abc@web.de");
		assert isValidEmail("abc+def@web.de");
		assert isValidEmail("someuser+label@gmail.com");
		assert isValidEmail("x@awaynowhere.example"); // there must be a dot after '@'
	}
	
	/**
	 * Example: <code>"Dr. Lorem" <lorem@mailhost.example></code>
	 * 
	 * @param address
	 * @return Pair(prettyname, email)
	 */
	public static Pair<String, String> parseAddress(String address) {
		// step 1: address or "name" <address>
		String s = address.trim();
		
		// Decoding runs before quote parsing, so an encoded name may itself contain quotes or
		// angle brackets.
		s = decodeRfc1522(s);
		
		String name = "";
		String email = null;
		if (s.startsWith("\"")) {
			// Looks for the closing quote after the opening one; escaped quotes inside the name
			// are not recognised.
			int i = s.indexOf("\"", 1);
			if (i < 0)
				throw new IllegalArgumentException("Address contains only one '\"' char");
			assert i >= 0;
			name = s.substring(1, i); // exclude both "
			s = s.substring(i + 1).trim();
		}
		
		int ltIndex = s.indexOf('<');
		if (ltIndex >= 0) {
			// The first '>' anywhere is used, even one before '<'.
			int gtIndex = s.indexOf(">");
			if (gtIndex < 0)
				throw new IllegalArgumentException("Address contains '<' but no '>'");
			// ok
			name += s.substring(0, ltIndex);
			email = s.substring(ltIndex + 1, gtIndex);
		} else {
			email = s;
		}
		// An invalid address is reported through XyAssert but still returned.
		XyAssert.xyAssert(isValidEmail(email), "not valid '%1' ", email);
		return new Pair<String, String>(name.trim(), email);
	}
}

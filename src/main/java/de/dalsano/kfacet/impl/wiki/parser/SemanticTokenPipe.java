/*
 * Forwards every token unchanged while collecting key-value pairs into the static index kv. When a
 * token holds = or : followed by a value, the previous token is taken as the key if it is one
 * word, and the value is added to that key's set. lastToken is the only per-instance state, so a
 * pair is seen only across two consecutive tokens. kv is shared by all instances. main tries the
 * separator pattern on sample strings.
 */
package de.dalsano.kfacet.impl.wiki.parser;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xydra.index.IEntrySet;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.SerializableMapSetIndex;

public class SemanticTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	/**
	 * The previous token, which is the key candidate for a separator in the current one; null
	 * until the first token passes.
	 */
	private IToken lastToken;

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "inline", "listItem", "link", "key", "value" };
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline", "listItem", "link" };
	}

	@Override
	public String getLabel() {
		return "semantic";
	}

	/**
	 * Optional blanks, then = or :, then optional blanks, then a value that starts with a letter
	 * or digit and has at least one more char, stopping at a tab or line break. In " : 123", group
	 * 1 is "123".
	 */
	static final String sepTextValue = "(?:[ \t]*[=:][ \t]*)([\\p{Alnum}][^\t\n\r]+)";

	/**
	 * A key starts with a letter or digit and continues with at least one non-whitespace char, so
	 * every key has two or more chars.
	 */
	static final String key = "([\\p{Alnum}][^ \\p{Space}]+)";

	/**
	 * UNICODE_CHARACTER_CLASS lets \p{Alnum} and \p{Space} match non-ASCII letters and spaces, as
	 * in "Änderung".
	 */
	static final Pattern pattern_sepTextValue = Pattern.compile(sepTextValue, Pattern.UNICODE_CHARACTER_CLASS);

	static final Pattern pattern_key = Pattern.compile(key, Pattern.UNICODE_CHARACTER_CLASS);

	/**
	 * Static, so all instances and all parses add to one key-to-values index.
	 */
	public static SerializableMapSetIndex<String, String> kv = new SerializableMapSetIndex<>(new FastEntrySetFactory());

	@Override
	public void onToken(ITokenStream stream, IToken token) {

		// detect a separator followed by a text value
		String s = token.getChars();
		if (s.contains(":") || s.contains("=")) {
			// attempt to make a key-value pair
			Matcher mSepValue = pattern_sepTextValue.matcher(s);
			// find accepts the separator anywhere in this token, while the key is the whole
			// previous token. For example, the tokens "phone" and then " = 123" index phone to
			// 123.
			if (mSepValue.find() && this.lastToken != null) {
				// if value matches and LHS exists
				// detect key
				// TODO what happens if the lhs token is a link, or italic, or other stuff?
					String key = this.lastToken.getChars();
					Matcher mKey = pattern_key.matcher(key);
					if (mKey.matches()) {
						// if key matches
						// found
						String textValue = mSepValue.group(1);
						// lookup gives null for a new key: the first value creates the entry, and
						// later values join its set.
						IEntrySet<String> set = kv.lookup(key);
						if (set == null) {
							kv.index(key, textValue);
						} else {
							set.index(textValue);
						}
					}
			}
		}

		// Every token is forwarded unchanged, whether it matched or not, and then becomes the next
		// key candidate.
		stream.fireToken(token);

		this.lastToken = token;
	}

	public static void main(String[] args) {
		String[] test = { "phone=123", "phone : 123" };
		for (String s : test) {
			// this must be matched, or our RegExp is wrong, row/line would be OK, but not entry in table
			assert pattern_sepTextValue.matcher(s).matches() : "failed on '" + s + "'";
			Matcher m = pattern_sepTextValue.matcher(s);
			m.matches();
			System.out.println("group1 = '" + m.group(1) + "'");
			System.out.println("group2 = '" + m.group(2) + "'");
		}
		// Sample strings mapped to notes; the repeated empty keys overwrite one another, leaving a
		// single entry.
		Map<String, String> bad = new HashMap<String, String>();
		bad.put(" = ", "key and value too short");
		bad.put(" there is a C# project: ", "not really a key");
		bad.put(";ka-laptops.de: Eine Seite auf der", "");
		bad.put(". URI = Uniform Resource ", "part of text, key should not start with .");
		bad.put("/!\\ secure REST - long URLs, unable to guess (on SSH = safe) ", "");
		bad.put("\\+,\\-\\./:;\\<=\\>\\?@\\[[\\\\]\\^", "a regexp is not a k-v-pair");
		bad.put("<div class='vspace'></div>", "");
		bad.put("2 Min: \u00dcbertragen der Noten aus Excel auf ", "");
		bad.put("30.10.2003: BAD", "");
		bad.put("An overview of information management and knowledge work studies: Lessons for the semantic desktop", "");
		bad.put("Be careful: I need a ", "");
		bad.put("better: ", "");
		bad.put("c:\\", "");
		bad.put("Content-type: multipart/byteranges; boundary=THIS", "");
		bad.put("Danger: Ical", "");
		bad.put("F\u00fcr Unternehmer: Das geht voim ", "");
		bad.put("http://example.org/types/Document", "");
		bad.put(":-)", "");
		bad.put("", "");
		bad.put("", "");
		bad.put("", "");

		Map<String, String> good = new HashMap<String, String>();
		good.put(" Kleine \u00c4nderung: ", "value might follow as token");
		good.put(" : 11861 - ", "");
		good.put(": XMLFace, ", "why is there a '-'?");
		good.put("3.Phase:", "");
		good.put("allowed by charset: $-", "");
		good.put("E-Mail:", "");
		good.put("F = 2 ", "");
		good.put("ICQ:", "");
		good.put("o2-mobil:", "");
		good.put("", "");
		good.put("", "");
	}

}

/*
 * Holds the regular expressions and string tests that recognise JspWiki-style markup in plain
 * text: headlines marked with '!', bracketed wiki links with an optional "target | label", plugin
 * calls, footnote numbers, e-mail addresses, http/https, file and scheme-less URLs, and runs of
 * words that can be auto-linked. Every pattern is compiled once into a static final field, and
 * each method is a static helper that keeps no state, so calls may come in any order. The
 * couldBe... checks only look for a character or substring. The is... checks use matches(), so the
 * whole string must fit the pattern.
 */
package de.dalsano.texthtml.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JspWikiSyntax {
  public static final String _AUTOLINKABLE_CHARS_NO_WHITESPACE = "\\w";
  public static final String _AUTOLINKABLE_WHITESPACE_CHARS = "\\-_.";
  /**
   * Text for use inside a character class. It resolves to word characters plus hyphen, underscore
   * and dot, but not the space.
   */
  public static final String AUTOLINKABLE_CHARS_WITH_WHITESPACE = _AUTOLINKABLE_CHARS_NO_WHITESPACE + _AUTOLINKABLE_WHITESPACE_CHARS;
  /**
   * Group 1 must start and end with a word character and be at least three characters long. The
   * middle class also holds \w, so a single word such as "Blup" already matches. For "'Blup
   * Foobar'", the leading quote is taken by the prefix, group 1 is "Blup Foobar", and the negative
   * lookahead passes at the closing quote.
   */
  public static final Pattern pattern_AUTOLINKABLE_EXPRESSION = Pattern.compile("(?:^|[^" + AUTOLINKABLE_CHARS_WITH_WHITESPACE + "]+)"
      + "([" + _AUTOLINKABLE_CHARS_NO_WHITESPACE + "]+([" + _AUTOLINKABLE_CHARS_NO_WHITESPACE + _AUTOLINKABLE_WHITESPACE_CHARS + " ]+[" + _AUTOLINKABLE_CHARS_NO_WHITESPACE + "]+)+)"
      + "(?:$|(?![" + _AUTOLINKABLE_CHARS_NO_WHITESPACE + _AUTOLINKABLE_WHITESPACE_CHARS + "]+))", Pattern.UNICODE_CHARACTER_CLASS);

  /**
   * Matches a single hyphen, underscore or dot; a space is not matched.
   */
  public static final Pattern pattern_AUTOLINKABLE_WHITESPACE = Pattern.compile("[" + _AUTOLINKABLE_WHITESPACE_CHARS + "]");

  /**
   * Group 1 is the text between the brackets. The && intersection removes '[' and ']' from the
   * allowed characters, so nested brackets never match.
   */
  public static final Pattern pattern_FIND_BRACED_LINK = Pattern.compile("\\[([a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-%#??#| &&[^\\]\\[]]+)\\]");


  public static final Pattern pattern_EMAIL = Pattern.compile("(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF._~!$&()*+;=:-]+)@(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF](?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF-]*[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF])?\\.)+(?:[a-z]{2,}|[A-Z]{2,})|localhost))");
  /**
   * Group 1 captures the scheme. Port, path, query and fragment are each optional, and a percent
   * escape must have exactly two hex digits.
   */
  public static final Pattern pattern_FULL_HTTP_URL = Pattern.compile("(?:(?:(http|https):\\/\\/)(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF](?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF-]*[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF])?\\.)+(?:[a-z]{2,}|[A-Z]{2,})|localhost)(?::[0-9]+)?(?:\\/(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?(?:\\?(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?(?:#(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?)");
  public static final Pattern pattern_FILE_URL = Pattern.compile("(?:file:\\/\\/(?:\\/(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?(?:\\?(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?(?:#(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?)");
  /**
   * Same host, port, path, query and fragment rules as the full HTTP pattern, without a scheme.
   */
  public static final Pattern pattern_PARTIAL_URL = Pattern.compile("(?:(?:(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF](?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF-]*[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF])?\\.)+(?:[a-z]{2,}|[A-Z]{2,})|localhost)(?::[0-9]+)?(?:\\/(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?(?:\\?(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?(?:#(?:[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-]|(?:%[0-9a-fA-F][0-9a-fA-F]))*)?)");
  /**
   * These are compiled during class initialisation. A malformed expression in TextRenderer would
   * fail loading this whole class.
   */
  public static final Pattern pattern_FIND_EMAIL = Pattern.compile(TextRenderer.FIND_EMAIL);
  public static final Pattern pattern_FIND_FULL_HTTP_URL = Pattern.compile(TextRenderer.FIND_HTTP_URL);
  public static final Pattern pattern_FIND_FILE_URL = Pattern.compile(TextRenderer.FIND_FILE_URL);
  public static final Pattern pattern_FIND_PARTIAL_URL = Pattern.compile(TextRenderer.FIND_PARTIAL_URL);
  /**
   * With find(), this gives the same answer as couldBeURI.
   */
  public static final Pattern pattern_MINIMAL_URL_CONTAINS = Pattern.compile("[:.]|localhost");

  public static final Pattern pattern_WIKILINK_TARGET = Pattern.compile("[a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-%#? ]+");
  public static final Pattern pattern_WIKILINK = Pattern.compile("\\[[^\\[\\]\\n\\t\\r]+\\]", Pattern.UNICODE_CHARACTER_CLASS);
  /**
   * Group 1 is one ASCII letter and a colon, and group 2 is the single character after it. For
   * "C:/x", group 1 is "C:" and group 2 is "/".
   */
  public static final Pattern pattern_WIKILINK_LINKTARGET_NAMESPACE = Pattern.compile("([a-zA-Z]:)([a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-%#?])", Pattern.UNICODE_CHARACTER_CLASS);
  /**
   * Group 1 is greedy and allows spaces, so spaces before the pipe stay in it. For "Foo | Bar",
   * group 1 is "Foo " and group 2 is "Bar".
   */
  public static final Pattern pattern_WIKILINK_TARGET_LABELED = Pattern.compile("([a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-%#? &&[^|\\]\\[]]+)[ ]*[|][ ]*([a-zA-Z0-9\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF\\/._~!$&'()*+,;=:@\\-%#? &&[^|\\]\\[]]+)", Pattern.UNICODE_CHARACTER_CLASS);

  /**
   * With matches(), this accepts "0" through "999", including leading zeros such as "007".
   */
  public static final Pattern pattern_FOOTNOTE = Pattern.compile("[0-9]{1,3}");


  public static boolean couldBeEmail(String ref) {
    return ref.indexOf('@') > 0;
  }

  /**
   * Quick test that returns true on the first '.', ':' or "localhost" found. For example,
   * "example.org" is true and "FooBar" is false.
   */
  public static boolean couldBeURI(String ref) {
    final boolean containsDot = ref.indexOf('.') >= 0;
    if (containsDot) {
      return true;
    }
    final boolean containsColon = ref.indexOf(':') >= 0;
    if (containsColon) {
      return true;
    }
    if (ref.contains("localhost")) {
      return true;
    }
    return false;
  }

  /**
   * All leading '!' characters are removed before trimming. "!!! Title " gives "Title", but "! !x"
   * gives "!x" because the space stops the loop.
   */
  public static String getHeadlineText(String line) {
    String name = line;
    while (name.startsWith("!")) {
      name = name.substring(1);
    }
    name = name.trim();
    return name;
  }

  /**
   * The caller must pass a string that starts with '[' and ends with ']'; the assert checks this
   * only when assertions are enabled. "[]" gives "".
   */
  public static String getWikiLinkText(String src) {
    assert isWikiLink(src);
    return src.substring(1, src.length() - 1);
  }

  public static boolean isEmailAddress(String ref) {
    return pattern_EMAIL.matcher(ref).matches();
  }

  public static boolean isFootnote(String ref) {
    return pattern_FOOTNOTE.matcher(ref).matches();
  }


  /**
   * Both tests can use the same characters, so "{INSERT}" counts as a plugin call.
   */
  public static boolean isPluginCall(String line) {
    return line.startsWith("{INSERT") && line.endsWith("}");
  }
  public static boolean isFileLink(String ref) {
    assert ref != null;
    return pattern_FILE_URL.matcher(ref).matches();
  }

  public static boolean isHeadline(String line) {
    return line.startsWith("!");
  }

  public static boolean isHttpLink(String ref) {
    assert ref != null;
    return pattern_FULL_HTTP_URL.matcher(ref).matches();
  }

  /**
   * The tests run in order (HTTP, then e-mail, then file) and stop at the first match.
   */
  public static boolean isIri(String ref) {
    assert ref != null;
    return isHttpLink(ref) || isEmailAddress(ref) || isFileLink(ref);
  }

  public static boolean isWikiLink(String s) {
    assert s != null;
    return s.startsWith("[") && s.endsWith("]");
  }

  public static boolean isWikiWord(String s) {
    assert s != null;
    return CamelCase.isCamelCase(s);
  }

  /**
   * Prints the braced-link and auto-link patterns, then the group 1 text of each auto-link match
   * in a sample string. Here that prints "Blup Foobar".
   */
  public static void main(final String[] args) {

    System.out.println(pattern_FIND_BRACED_LINK.toString());
    System.out.println(pattern_AUTOLINKABLE_EXPRESSION);
    final Matcher m = pattern_AUTOLINKABLE_EXPRESSION.matcher("'Blup Foobar'");
    while (m.find()) {
      System.out.println(m.group(1));
    }
  }
}

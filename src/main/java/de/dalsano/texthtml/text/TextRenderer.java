package de.dalsano.texthtml.text;

import de.dalsano.texthtml.html.SharedHtmlUtils;

/**
 * Rudimentary and simple text2html renderer. Likely to not cover all obscure
 * corner cases.
 *
 */
public class TextRenderer {

    /*
     * ZERO WIDTH SPACE.
     */
    static public final char ZERO_WIDTH_SPACE = 0x200b;


    static public final String SCHEMES = "(?:http|https)";

    static public final String SCHEME = "(?:" + SCHEMES + ":\\/\\/)";

    // One or more dot-terminated labels
    static public final String SUBDOMAIN =
            "(?:" +
                    // begins and ends with a letter or digit, middle may include -
                    "[a-zA-Z0-9" +
                    "\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF" +
                    "]" +
                    "(?:[a-zA-Z0-9" +
                    "\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF" +
                    "-]*[a-zA-Z0-9" +
                    "\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF" +
                    "])?" +
                    "\\.)+";
    /**
     * The top-level domain must be all lower case or all upper case, with at least two letters, so
     * "Com" does not match.
     */
    static public final String TOPLEVELDOMAIN= "(?:[a-z]{2,}|[A-Z]{2,})";

    static public final String DOMAIN =
            "(?:" +
                    SUBDOMAIN +
                    TOPLEVELDOMAIN +
                    "|localhost" +
                    ")";

    static public final String REGEX_MINIMAL_URL_CONTAINS = "[:.]|localhost";

    static public final String PORT = "(?::[0-9]+)?";


    static public final String LEGAL_URL_CHARS_IN_PATH_OR_FRAGMENT = "a-zA-Z0-9" + "\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF" + "\\/._~!$&'()*+,;=:@\\-";
    static public final String LEGAL_URL_CHARS = "a-zA-Z0-9" + "\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF" + "\\/._~!$&'()*+,;=:@\\-%#?";

    static public final String URL_PATH_OR_FRAGMENT_PART =
            "(?:" +
                    "[" + LEGAL_URL_CHARS_IN_PATH_OR_FRAGMENT + "]" +
                    "|" + "(?:%[0-9a-fA-F][0-9a-fA-F])" +
                    ")";

    static public final String FRAGMENT = "(?:#" + URL_PATH_OR_FRAGMENT_PART + "*)?";
    static public final String PATH = "(?:\\/" + URL_PATH_OR_FRAGMENT_PART + "*)?(?:\\?" + URL_PATH_OR_FRAGMENT_PART + "*)?" + FRAGMENT;


    /**
     * scheme "://" domain [ ":" port ] [ "/" path ] [ "?" query ] [ "#"
     * fragment ]
     */
    static public final String FULL_HTTP_URL =
            "(?:" +
                    SCHEME +
                    DOMAIN +
                    PORT +
                    PATH +
                    ")";

    static public final String FILE_URL = "(?:file:\\/\\/" + PATH + ")";
    static public final String PARTIAL_URL = "(?:" + DOMAIN + PORT + PATH + ")";

    private static final String EMAIL_BEFORE_AT = "(?:[a-zA-Z0-9" + "\\u0080-\\u024F\\u1E00-\\u1EFF\\u2C60-\\u2C7F\\uA720-\\uA7FF\\u0370-\\u1FFF\\u3040-\\u30FF" + "._~!$&()*+;=:-]+)";
    static public final String EMAIL =
            "(?:" +
                    EMAIL_BEFORE_AT + "@" + DOMAIN +
                    ")";


    static public final String WHITESPACE = "[ \\t\\n\\r]";


    /**
     * Builds a pattern where the base match must sit between start-or-whitespace and
     * whitespace-or-end, or, with allowBraced, directly between the two brace characters.
     * Capturing groups are numbered preceding, match, following, then open brace, match, close
     * brace. Any capturing group inside baseRegex shifts the later numbers.
     */
    static public final String findRegex(String baseRegex, boolean allowBraced, char openBrace, char closeBrace) {
        String x = "";

        // The surrounding whitespace is consumed by a match, so two URLs separated by a single
        // space cannot both match in one pass.
        x += "(?:"; // start either regex or braced regex

        // Regex without openbrace
        x +=
                "(" + "^|" + WHITESPACE + ")" +                             // preceding
                        "(" + baseRegex + ")" +                                     // current
                        "(" + WHITESPACE + "|" + "$)" +                             // following
                        ")";


        // Regex with open brace
        if (allowBraced) {
            // The braces go unescaped into character classes, so they must not be ']', '^' or
            // '\\'. The braced form needs no whitespace around it.
            x +=
                    "|" + "(?:" +                                   // either with openbrace...
                            "([" + openBrace + "])" +                   // it's up to the user to specify which matching
                            "(" + baseRegex + ")" +                     // close brace in the replace parameter
                            "([" + closeBrace + "])" +
                            ")";
        }

        return x;
    }

    /**
     * Extremely generous (i.e not rigourous at all) http/https matching.This
     * assumes that all the special characters in the original string are already
     * html escaped.
     */
    static public final String FIND_HTTP_URL = findRegex(FULL_HTTP_URL, true, '(', ')');
    static public final String FIND_FILE_URL = findRegex(FILE_URL, false, 'x', 'x');

    static public final String FIND_EMAIL = findRegex(EMAIL, true, '<', '>');

    static public final String FIND_PARTIAL_URL = findRegex(PARTIAL_URL, true, '(', ')');



    /**
     * Render unsafe text as a safe html snippet. Involves HTML ecoding and finding of links.
     *
     * @param plainText text to render, may be null
     * @return the html snippet, or null if plainText is null
     */
    static public String renderAsSafeHtml(String plainText) {
        if (plainText == null) {
            return null;
        }

        // Encoding runs first so the patterns see escaped text. '&' and ';' are legal path
        // characters, so an entity inside a URL stays part of the link.
        String text = SharedHtmlUtils.htmlEncode(plainText);
        try {

            text = text.replaceAll(FIND_HTTP_URL, "$1$4<a target=\"_blank\" class=\"full auto\" href=\"$2$5\">$2$5</a>$3$6");
            text = text.replaceAll(FIND_FILE_URL, "$1<a target=\"_blank\" class=\"file auto\" href=\"$2\">$2</a>$3");
            // This runs after the full-URL pass. Text already linked then follows '"', '>' or
            // "//", none of which the preceding rule accepts, so it is not linked twice.
            text = text.replaceAll(FIND_PARTIAL_URL, "$1$4<a target=\"_blank\" class=\"partial auto\" href=\"http://$2$5\">$2$5</a>$3$6");

            return text;

        } catch (Exception e) {
            // Any failure is rethrown unchecked, quoting the raw input.
            throw new RuntimeException("Error rendering '" + plainText + "'", e);
        }
    }

}

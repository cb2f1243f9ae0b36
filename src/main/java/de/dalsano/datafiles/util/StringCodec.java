package de.dalsano.datafiles.util;

import de.dalsano.datafiles.datamap.IDataMap.Type;
import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xydra.conf.escape.Escaping;
import org.xydra.log.api.Logger;
import org.xydra.log.api.Logger.Level;
import org.xydra.log.api.LoggerFactory;

public class StringCodec {

    private static final Logger log = LoggerFactory.getLogger(StringCodec.class);

    private static final char MARKER_STRING = '"';
    /**
     * Longs are written with this prefix, so 42 becomes *42. Reading also accepts plain digits.
     */
    private static final char MARKER_NUMBER = '*';

    /** unescaped, not in strings */
    private static final char COMMA = ',';

    private static final char SET_START = '(';
    private static final char SET_END = ')';

    private static final char LIST_START = '[';
    private static final char LIST_END = ']';

    private static final char MAP_START = '{';
    private static final char MAP_END = '}';
    private static final char MAP_KEYVALUE_SEP = '=';

    public static String toValueString(Boolean value) {
        assert value != null;
        return value.toString();
    }

    public static StringBuilder toValueString(Long value) {
        assert value != null;

        StringBuilder b = new StringBuilder();
        b.append(MARKER_NUMBER);
        b.append(value.toString());

        return b;
    }

    public static StringBuilder toValueString(String value) {
        assert value != null;
        return addStringMarker(value);
    }

    public static StringBuilder toValueString(Set<String> value) {
        assert value != null;

        StringBuilder b = new StringBuilder();
        b.append(SET_START);
        // The join is passed true, unlike the map join below. The set encoding is (a,b) and the
        // list encoding is [a,b].
        b.append(TextTool.join(value, COMMA, true));
        b.append(SET_END);

        return b;
    }

    public static StringBuilder toValueString(List<String> value) {
        assert value != null;

        StringBuilder b = new StringBuilder();
        b.append(LIST_START);
        b.append(TextTool.join(value, COMMA, true));
        b.append(LIST_END);

        return b;
    }

    public static StringBuilder toValueString(Map<String, String> value) {
        assert value != null;

        List<StringBuilder> keyvalue = new ArrayList<StringBuilder>();
        for (Entry<String, String> e : value.entrySet()) {
            StringBuilder s = new StringBuilder();
            // Map keys and values are always double-quoted with backslash escaping, so {"a"="b"}
            // results.
            s.append(toDoubleQuotedString(e.getKey()));
            s.append(MAP_KEYVALUE_SEP);
            s.append(toDoubleQuotedString(e.getValue()));
            keyvalue.add(s);
        }

        StringBuilder b = new StringBuilder();
        b.append(MAP_START);
        b.append(TextTool.joinStringBuilder(keyvalue, COMMA));
        b.append(MAP_END);

        return b;
    }

    public static StringBuilder toValueStringFromObject(Object valueObject) {

        // A null value encodes as null, not as a string, and toObjectFromValueString maps null
        // back to null.
        if (valueObject == null) {
            // use null as a value value on its own
            return null;
        }

        Type type = DataFiles.getValueType(valueObject);

        switch (type) {
        case Boolean:
            return new StringBuilder(StringCodec.toValueString((Boolean) valueObject));
        case Long:
            return StringCodec.toValueString((Long) valueObject);
        case String:
            return StringCodec.toValueString((String) valueObject);
        case StringSet:
            @SuppressWarnings("unchecked")
            Set<String> valueSet = (Set<String>) valueObject;
            return StringCodec.toValueString(valueSet);
        case StringList:
            @SuppressWarnings("unchecked")
            List<String> valueList = (List<String>) valueObject;
            return StringCodec.toValueString(valueList);
        case StringMap:
            @SuppressWarnings("unchecked")
            Map<String, String> valueMap = (Map<String, String>) valueObject;
            return StringCodec.toValueString(valueMap);
        }

        throw new AssertionError();
    }

    public static Set<String> toStringSet(String valueString) {
        String s = valueString.trim();
        if (!s.startsWith("(")) {
            throw new IllegalArgumentException("valueString does not start with '('");
        }
        s = s.substring(1);
        // A missing closing bracket is tolerated, and the rest of the string is taken as the
        // content.
        if (s.endsWith(")")) {
            s = s.substring(0, s.length() - 1);
        }

        List<String> parts = splitAtCommaWhileRespectingQuotes(s);

        Set<String> set = new LinkedHashSet<String>();
        for (String part : parts) {
            // Duplicate parts collapse into one entry while first-seen order is kept.
            set.add(part);
        }
        return set;
    }

    /**
     * Mutable state while splitting a string into tokens.
     */
    static class ParseState {
        /**
         * currentToken holds confirmed characters. preliminary holds whitespace that is dropped if
         * a comma or the end follows, which trims trailing whitespace.
         */
        StringBuilder currentToken = new StringBuilder();
        StringBuilder preliminary = new StringBuilder();
        List<String> parts = new ArrayList<String>();
        boolean inToken = false;
        /** set by an opening double quote, so that an empty quoted token is kept */
        boolean quotedToken = false;

        public void fireToken() {
            // Empty tokens are dropped unless quoted, so "a,,b" gives two parts and a lone "" gives
            // one empty part.
            if (currentToken.length() > 0 || quotedToken) {
                parts.add(currentToken.toString());
            }
            currentToken.setLength(0);
            preliminary.setLength(0);
            quotedToken = false;
        }

        /**
         * Append the given codepoint to tokens output. Commits any pending
         * preliminary output first.
         *
         * @return the number of java char consumed by this codepoint.
         */
        public int appendCodePoint(int codePoint) {
            commitPreliminary();
            currentToken.appendCodePoint(codePoint);
            return Character.charCount(codePoint);
        }

        /**
         * Buffer output to be either committed or discarded if more
         * pre-whitespace follows. If pending output is already living in the
         * buffer, does not clear that existing pending output.
         *
         * @return the number of java char consumed
         */
        public int appendPreliminaryCodepoint(int codePoint) {
            preliminary.appendCodePoint(codePoint);
            return Character.charCount(codePoint);
        }

        /**
         * Commit the pending whitespace output to write it to tokens output now
         * (it was not discarded as pre-whitespace)
         */
        public void commitPreliminary() {
            if (preliminary.length() > 0) {
                currentToken.append(preliminary.toString());
                preliminary.setLength(0);
            }
        }

        public boolean isInToken() {
            return inToken;
        }
    }

    public static class ParseException extends RuntimeException {

    }

    /**
     * Split the given String using a comma as a separator. If inside a double
     * quoted String, the comma is not a separator. Backslash escapes are
     * interpreted inside and outside of quotes.
     *
     * @param s
     * @return a list of parts of splitting the given string at comma.
     */
    public static List<String> splitAtCommaWhileRespectingQuotes(String s) throws ParseException {
        // An empty input gives an immutable empty list.
        if (s.length() == 0) {
            return Collections.emptyList();
        }
        ParseState parseState = new ParseState();

        int i = 0;
        boolean quoted = false;
        boolean escaped = false;
        while (i < s.length()) {
            int codePoint = s.codePointAt(i);
            if (quoted) {
                if (escaped) {
                    // Inside quotes an escape is resolved by appendUnescaped, and the two
                    // characters are consumed together.
                    i += appendUnescaped(s, i, parseState, codePoint);
                    escaped = false;
                } else {
                    switch (codePoint) {
                    case '"':
                        quoted = false;
                        // Clearing inToken after the closing quote makes whitespace that follows
                        // be skipped instead of buffered.
                        parseState.inToken = false;
                        i += 1;
                        break;
                    case '\\':
                        escaped = true;
                        i += 1;
                        break;
                    default:
                        i += parseState.appendCodePoint(codePoint);
                        break;
                    }
                }
            } else {
                if (escaped) {
                    i += appendUnescaped(s, i, parseState, codePoint);
                    escaped = false;
                    if (parseState.currentToken.length() > 0) {
                        parseState.inToken = true;
                    }
                } else {
                    switch (codePoint) {
                    case '"':
                        quoted = true;
                        // FIXME IF codePoint is in parseState.preliminary
                        // at this point, treat it as inToken and commit that
                        // preliminary pre-whitespace
                        parseState.inToken = true;
                        parseState.quotedToken = true;
                        i += 1;
                        break;
                    case ',':
                        parseState.inToken = false;
                        parseState.fireToken();
                        i += 1;
                        break;
                    case '\\':
                        escaped = true;
                        i += 1;
                        break;
                    default:
                        // Whitespace outside quotes is skipped before a token starts. Inside a
                        // token it is held as preliminary, so " a b ," gives "a b".
                        if (TextTool.isWhitespace(codePoint)) {
                            if (parseState.isInToken()) {
                                i += parseState.appendPreliminaryCodepoint(codePoint);
                            } else {
                                i += 1;
                            }
                        } else {
                            parseState.inToken = true;
                            i += parseState.appendCodePoint(codePoint);
                        }
                        break;
                    }
                }
            }
        }

        // A trailing lone backslash is kept as a literal backslash.
        if (escaped) {
            // the input ended in the middle of an escape
            parseState.appendCodePoint('\\');
        }
        parseState.fireToken();
        return parseState.parts;
    }

    public static int appendUnescaped(String s, int i, ParseState parseState, int codePoint) {
        switch (codePoint) {
        case '\\':
            parseState.appendCodePoint('\\');
            parseState.inToken = true;
            return 1;
        case '"':
            parseState.appendCodePoint('"');
            parseState.inToken = true;
            return 1;
            // TODO umlauts etc.?
        case 'n':
            // Escaped newline, return and tab go to preliminary. Like trailing whitespace they are
            // dropped if only a separator or the end follows.
            parseState.appendPreliminaryCodepoint('\n');
            parseState.inToken = true;
            return 1;
        case 'r':
            parseState.appendPreliminaryCodepoint('\r');
            parseState.inToken = true;
            return 1;
        case 't':
            parseState.appendPreliminaryCodepoint('\t');
            parseState.inToken = true;
            return 1;
        case 'u':
            parseState.commitPreliminary();
            // try parse and copy 4 unicode hex chars directly
            int parsed = Escaping.materializeUnicode(s, i + 1, parseState.currentToken);
            parseState.inToken = true;
            if (parsed > 0) {
                return 1 + parsed;
            } else
                // fall-through to default
                ;
        // An unknown escape such as \x is kept verbatim as a backslash followed by the character.
        default:
            // pass escape and token unchanged
            parseState.appendCodePoint('\\');
            parseState.appendCodePoint(codePoint);
            parseState.inToken = true;
            return 1;
        }
    }

    public static List<String> toStringList(String valueString) {
        String s = valueString.trim();
        if (!s.startsWith("[")) {
            throw new IllegalArgumentException("valueString does not start with '['");
        }
        s = s.substring(1);
        if (s.endsWith("]")) {
            s = s.substring(0, s.length() - 1);
        }

        List<String> parts = splitAtCommaWhileRespectingQuotes(s);

        List<String> list = new ArrayList<String>();
        for (String part : parts) {
            // The split has applied the escapes already, as for set elements.
            list.add(part);
        }
        return list;
    }

    public static Map<String, String> toStringMap(String valueString) {
        String s = valueString.trim();
        if (!s.startsWith("{")) {
            throw new IllegalArgumentException("valueString does not start with '{'");
        }
        s = s.substring(1);
        if (s.endsWith("}")) {
            s = s.substring(0, s.length() - 1);
        }

        Map<String, String> map = new LinkedHashMap<String, String>();
        // The pairs are split at commas outside double quotes, which also removes the quotes and
        // applies the escapes. Each pair is split at its first '=', or at its first ':' if it has
        // no '=', so a key must not contain '='.
        List<String> keyvaluepairs = splitAtCommaWhileRespectingQuotes(s);
        for (String keyvaluepair : keyvaluepairs) {
            log.trace("parsing keyvalue pair '" + keyvaluepair + "'");
            int sep = keyvaluepair.indexOf(MAP_KEYVALUE_SEP);
            if (sep < 0) {
                sep = keyvaluepair.indexOf(':');
            }
            // A pair without separator throws an index exception.
            map.put(keyvaluepair.substring(0, sep), keyvaluepair.substring(sep + 1));
        }
        return map;
    }

    public static void dump(Map<String, String> map) {
        System.out.println("{");
        for (Entry<String, String> e : map.entrySet()) {
            System.out.println("  '" + e.getKey() + "' = '" + e.getValue() + "',");
        }
        System.out.println("}");
    }

    public static void main(String[] args) {

        log.setLevel(Level.Trace);
        System.out.println(Arrays.asList(TextTool.split("a=b,  XXX='${artifactId}'", ", ", false)));

        dump(toStringMap("{artifactId=datafiles, simulate=true} "));
        dump(toStringMap("{a=b, XXX='${artifactId}' }"));

        String vs = StringCodec.toValueString("[foo]bar").toString();
        Object o = StringCodec.toObjectFromValueString(vs);
        assert o instanceof String;

        printUsage();
    }

    public static Object toObjectFromValueString(String valueString) {

        // null is encoded as null
        if (valueString == null) {
            return null;
        }

        String s = valueString.trim();
        // Whitespace-only input trims to empty and decodes as the empty string, not null.
        if (s.length() == 0) {
            // but an empty string is an empty string
            return "";
        }

        // distinguish bool since it was stored without any marker since otherwise
        // it cannot be distinguished from string
        if (s.equals("true") || s.equals("false")) {
            return Boolean.parseBoolean(s);
        }

        int first = s.codePointAt(0);

        switch (first) {
        case MARKER_NUMBER:
            String numberString = s.substring(1);
            // Long.parseLong throws NumberFormatException for a malformed value after the *
            // marker, for example "*x".
            return Long.parseLong(numberString);
        case SET_START:
            // The untrimmed valueString is passed on, and each parser trims it again itself.
            return StringCodec.toStringSet(valueString);
        case LIST_START:
            return StringCodec.toStringList(valueString);
        case MAP_START:
            return StringCodec.toStringMap(valueString);
        }

        try {
            // distinguish numbers from strings
            return Long.parseLong(valueString);
        } catch (NumberFormatException e) {
            /*
             * try to interpret string escaping and no quoting or explicit string
             * quoting
             */
            // TODO Materializing escapes should happen only while parsing
            // collections, however since a quoted string can be a
            // class-encoding identifier that contains whitespace it cannot be
            // stored unquoted. Also, if a leading whitespace is escaped, it
            // should be kept, and not stripped as unquoted strings are.
            String escapesApplied = TextTool.materializeEscapes(s);
            return removeStringMarker(escapesApplied);
        }
    }

    /**
     * Remove {@link #MARKER_STRING} marker from the begin of the string. The
     * value encoder added this marker because the string would almost have been
     * interpreted otherwise.
     *
     * @param escaped a valueObject-String with escapes interpreted
     * @return the string without a leading marker
     */
    private static String removeStringMarker(String escaped) {
        assert escaped != null;
        // Check length first since for a single char string the first char is
        // re-used as a potential marker and thus cannot be removed.
        if (escaped.length() < 2) {
            return escaped;
        }
        int first = escaped.codePointAt(0);
        if (first == MARKER_STRING) {
            // remove given marker character by using the minimal size that is
            // enforced by the the length check above
            return escaped.substring(1);
        } else {
            return escaped;
        }
    }

    /**
     * Prepend value with {@link #MARKER_STRING} marker if it would otherwise be
     * read as another type or lose its leading white space.
     *
     * @param raw a valueObject-String
     * @return the raw valueObject-String, prefixed by {@link #MARKER_STRING} if
     *         the first character or the whole string is reserved for other
     *         types or the first character is white space, and with trailing
     *         white space written as unicode escapes
     */
    private static StringBuilder addStringMarker(String raw) {
        assert raw != null;
        StringBuilder b = new StringBuilder();
        if (raw.length() > 0) {
            int first = raw.codePointAt(0);
            // A string starting with a marker, sign, digit or white space, or equal to true or false,
            // gets a leading quote. For example, "5x" encodes as "\"5x" and decodes back to "5x".
            if (first == MARKER_STRING || first <= ' ' ||
            // reserved for keywords:
                    first == MARKER_NUMBER || first == SET_START || first == LIST_START || first == MAP_START
                    // digits reserved for numbers
                    || first == '0' || first == '1' || first == '2' || first == '3' || first == '4' || first == '5'
                    || first == '6' || first == '7' || first == '8' || first == '9'
                    // signs reserved for numbers
                    || first == '-' || first == '+'
                    // reserved for keywords:
                    || raw.equals("true") || raw.equals("false")) {

                b.append(MARKER_STRING);
            }
        }
        // Trailing white space would be trimmed on reading, so it is written as unicode escapes,
        // e.g. a trailing space as backslash, u, 0020.
        int end = raw.length();
        while (end > 0 && raw.charAt(end - 1) <= ' ') {
            end--;
        }
        b.append(raw, 0, end);
        for (int i = end; i < raw.length(); i++) {
            b.append(String.format("\\u%04x", (int) raw.charAt(i)));
        }
        return b;
    }

    public static void printUsage() {
        System.out.println("Characters needing escaping: (as regex character class syntax) "
                + "[0-9\"*([{+-]");
    }

    public static String toDoubleQuotedString(String s) {
        String result = s;
        // Backslashes are doubled before quotes are escaped. The other order would double the
        // backslashes added for the quotes.
        result = result.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");

        return '\"' + result + '\"';
    }

    public static String toReplacementStringFromObject(Object vo) {
        // FIXME apply correct escaping of the given object string
        return vo.toString();
    }

}

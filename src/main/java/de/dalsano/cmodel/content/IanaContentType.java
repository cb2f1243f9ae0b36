package de.dalsano.cmodel.content;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xydra.annotations.LicenseApache;
import org.xydra.index.IPair;

/**
 * From <http://www.iana.org/assignments/media-types/>:
 * 
 * "Internet media types are registered in a common registry. The registration
 * procedure for media types is described in [RFC4288]. Types are to be
 * registered with the Internet Assigned Numbers Authority (IANA).
 * 
 * Media types are specified in string form as follows:
 * 
 * <type>"/"<subtype> ( ";" <parameter> )*
 * 
 * The type and subtype values should consist of only printable US-ASCII
 * characters, and in most cases they are case insensitive. The precise
 * characters allowed in each case are defined in [RFC4288]. media-type values
 * in this registry have one of the following possibilities:
 * 
 * 1. top-level types
 * 
 * 2. top-level types and their assigned x- (unregistered experimental)
 * subtypes
 * 
 * 3. top-level types, the vnd.* (vendor) tree, and assigned vendor subtypes"
 * 
 * See <http://hcl.ucla.edu/journals/toit/v2/n4/722/published/2002-toit-ietf.pdf
 * > <http://tools.ietf.org/html/rfc2045> for details.
 * 
 * <pre>
 *   type "/" [tree "."] subtype ["+" suffix] [";" parameter]
 * </pre>
 * 
 * If the media type remains unknown, it should be treated as data type
 * "application/octet-stream".
 * 
 */
public class IanaContentType extends AbstractContentType implements IContentType {
    
    /**
     * Ian Tree Registration
     * <p>
     * In order to register under a tree, the first portion of the subtype must
     * be the tree name, a period, and another string with no periods. The
     * following sub-trees are defined:
     * <table>
     * <tr>
     * <td>vnd.</td>
     * <td>(vendors)</td>
     * <td>for media types associated with commercially available products.
     * Media type names are derived from Internet domain name of the
     * organization responsible for the publishing the type.</td>
     * </tr>
     * <tr>
     * <td>prs.</td>
     * <td>(personal or vanity)</td>
     * <td>for media types with media registrants that do not use vendor trees.
     * (initially unused to encourage use of vendor subtypes).</td>
     * </tr>
     * <tr>
     * <td>(no facet)</td>
     * <td>for media types in the standards tree (those documented in IETF
     * Standards Track Documents). It is strongly urged that media types be
     * registered in the standards tree wherever possible.</td>
     * </tr>
     * <tr>
     * <td>x.</td>
     * <td>(experimental)</td>
     * <td>for media types intended for use in experimental or private
     * applications only. Any media type registered with a leading "x." must
     * have a contact, mailing address, and URL so that it can be urgently
     * queried for the purpose of removing it from the registry if it fails to
     * meet the requirements of this standard.</td>
     * </tr>
     * </table>
     */
    public static enum IanaRegistrationTree {
        PersonalVanityTree("prs."), StandardsTree(""), UnregisteredXTree("x."), VendorTree("vnd.");
        
        private String facet;
        
        IanaRegistrationTree(String facet) {
            this.facet = facet;
        }
        
        public String getFacet() {
            return this.facet;
        }
    }
    
    /**
     * "Message, User Model and Connector and Specials" are are not part of
     * http://www.iana.org/assignments/media-types
     */
    public static enum IanaTopLevelTypeName {
        Application("application"), Audio("audio"), Image("image"), Message("message"),

        Multipart("multipart"), Text("text"), Video("video"),

        /**
         * "x-" matches only a top-level name that is exactly "x-", never a longer name such as
         * "x-foo".
         */
        X_Token("x-");;
        
        public static IanaTopLevelTypeName parse(String token) {
            for(IanaTopLevelTypeName t : values()) {
                // The token is lowercased before comparison, so "TEXT" matches Text; a null token
                // throws NullPointerException.
                if(t.getToken().equals(token.toLowerCase()))
                    return t;
            }
            return null;
        }
        private String token;
        
        IanaTopLevelTypeName(String token) {
            this.token = token;
        }
        
        /**
         * @return the name/token of the top-level Internet media type
         */
        public String getToken() {
            return this.token;
        }
    }
    
    /**
     * Name of the charset parameter
     */
    public static final String IANA_PARAMETER_CHARSET = "charset";
    
    public static final String IANA_VALUE_UTF8 = "utf-8";
    
    // TODO verify the IMAGE_* and TEXT_* are OK
    public static final IContentType APPLICATION__OCTECT_STREAM = new IanaContentType(
            IanaRegistrationTree.StandardsTree, IanaTopLevelTypeName.Application, "octet-stream", false);
    public static final IContentType APPLICATION_XML = new IanaContentType(IanaRegistrationTree.StandardsTree,
            IanaTopLevelTypeName.Application, "xml", true);
    // TODO (priority none) add registration for ANY application/*
    
    @LicenseApache(copyright = "Copyright (c) 2006 Google Inc.")
    private static Pattern ATTR_PATTERN;
    public static final IanaContentType IMAGE_JPG = new IanaContentType(IanaRegistrationTree.StandardsTree,
            IanaTopLevelTypeName.Image, "jpg", false);
    public static final IanaContentType IMAGE_PNG = new IanaContentType(IanaRegistrationTree.StandardsTree,
            IanaTopLevelTypeName.Image, "png", false);
    
    public static final String PREFIX_IANA_URI = "http://purl.org/NET/mediatypes/";
    
    public static final IanaContentType TEXT_PLAIN = new IanaContentType(IanaRegistrationTree.StandardsTree,
            IanaTopLevelTypeName.Text, "plain", true);
    @LicenseApache(copyright = "Copyright (c) 2006 Google Inc.")
    private static Pattern TOKEN_PATTERN;
    @LicenseApache(copyright = "Copyright (c) 2006 Google Inc.")
    private static Pattern TYPE_PATTERN;
    
    /**
     * One or more printable ASCII characters, excluding space, control characters and the
     * separators ;/=[]()<>@,:"? so a token can never span a slash or a parameter boundary.
     */
    @LicenseApache(copyright = "Copyright (c) 2006 Google Inc.")
    private static String _TOKEN = "[\\p{ASCII}&&[^\\p{Cntrl} ;/=\\[\\]\\(\\)\\<\\>\\@\\,\\:\\\"\\?\\=]]+";
    static {
        // The whole input must match: group 1 is the type, group 2 the subtype, and group 3 takes
        // everything after the slash-separated pair, including newlines because of DOTALL.
        // Surrounding whitespace before the type is not allowed, since the pattern starts with a
        // token.
        TYPE_PATTERN = Pattern.compile("(" + _TOKEN + ")" + "/" + "(" + _TOKEN + ")" + "\\s*(.*)\\s*",
                Pattern.DOTALL);
        // Each match consumes one ";name=value" pair. A value is either quoted, with no escapes,
        // so the first closing quote ends it, or a bare token, or absent. Text that fits neither
        // form is skipped over by find() and never reported as an error.
        ATTR_PATTERN = Pattern.compile("\\s*;\\s*(" + _TOKEN + ")" + "\\s*=\\s*" + "(?:" + "\"([^\"]*)\"" + "|" + "("
                + _TOKEN + ")?" + ")");
        TOKEN_PATTERN = Pattern.compile("^" + _TOKEN + "$");
    }
    
    private final String contentSubtype;
    
    private String datatypeUri;
    
    private final IanaRegistrationTree ianaRegistrationTree;
    
    private SortedMap<String, String> parameters;
    
    private final IanaTopLevelTypeName topLevelTypeName;
    private String ianaContentTypeString;
    
    private static boolean isIanaStringType(String ianaContentType) {
        if(ianaContentType.equals(IanaTopLevelTypeName.Text.getToken()))
            return true;
        // TODO if(ianaContentType.equals("message")) - message/rfc822 is a
        // string - message/partial may be a string - message/external-body
        // should be a string?
        return false;
    }
    
    public static boolean isIanaUri(String contentTypeUri) {
        return contentTypeUri.startsWith(PREFIX_IANA_URI);
    }
    
    /**
     * @param args unused
     */
    public static void main(String[] args) {
        System.out.println(to_IANA_URI("text", "plain", "utf-8"));
        System.out.println(APPLICATION__OCTECT_STREAM.getAsIanaContentTypeString());
    }
    
    /**
     * Parses a type-string as found in an IANA content type
     * 
     * @see #getNativeString()
     * 
     * @param ianaContentType not null, e.g. text/plain;charset=utf-8
     * @return an IANA content type object representing the type-string
     */
    @LicenseApache(copyright = "Copyright (c) 2006 Google Inc.", modified = true)
    public static IanaContentType parseIanaContentType(String ianaContentType) {
        assert ianaContentType != null;
        
        Matcher typeMatch = TYPE_PATTERN.matcher(ianaContentType);
        if(!typeMatch.matches()) {
            throw new java.lang.IllegalArgumentException("Invalid media type:" + ianaContentType);
        }
        
        String contentTypeStr = typeMatch.group(1).toLowerCase();
        String contentSubtypeStr = typeMatch.group(2).toLowerCase();
        
        // This returns null for a top-level name outside the enum, for example "model/x"; such
        // names are rejected as unsupported.
        IanaTopLevelTypeName contentType = IanaTopLevelTypeName.parse(contentTypeStr);
        if(contentType == null) {
            throw new java.lang.IllegalArgumentException("Unsupported media type:" + ianaContentType);
        }
        // The tree is always StandardsTree here, so a "vnd." or "prs." prefix stays inside the
        // subtype text rather than being moved into the tree.
        IanaContentType result = new IanaContentType(IanaRegistrationTree.StandardsTree, contentType, contentSubtypeStr,
                isIanaStringType(contentTypeStr));
        
        // TYPE_PATTERN always defines three groups, so this check never returns early; group 3 is
        // at worst an empty string, which yields no parameters.
        if(typeMatch.groupCount() < 3) {
            return result;
        }
        
        Matcher attrMatch = ATTR_PATTERN.matcher(typeMatch.group(3));
        while(attrMatch.find()) {
            String value = attrMatch.group(2);
            // Group 2 is the quoted form and group 3 the bare form; a parameter written as "name="
            // with no value ends up as an empty string instead of being dropped.
            if(value == null) {
                value = attrMatch.group(3);
                if(value == null) {
                    value = "";
                }
            }
            // Names are lowercased, but values keep their case, so "charset=UTF-8" stays as
            // "UTF-8".
            result.setParameter(attrMatch.group(1).toLowerCase(), value);
        }
        
        return result;
    }
    
    /**
     * Parses the URI of the IANA registry
     * 
     * @param contentTypeUri must start with {@link #PREFIX_IANA_URI}
     * @return an {@link IanaContentType}
     */
    public static IanaContentType parseIanaUri(String contentTypeUri) {
        assert isIanaUri(contentTypeUri);
        
        String def = contentTypeUri.substring(PREFIX_IANA_URI.length());
        return IanaContentType.parseIanaContentType(def);
    }
    
    public static String to_IANA_URI(String fullContentType) {
        assert fullContentType != null;
        return PREFIX_IANA_URI + fullContentType;
    }
    
    /**
     * Creates an IANA URI from the given media-type and content-type
     * 
     * @param mediaType not null
     * @param mediaSubtype not null
     * @return an IANA URI
     */
    public static String to_IANA_URI(String mediaType, String mediaSubtype) {
        assert mediaType != null;
        assert mediaSubtype != null;
        return to_IANA_URI(mediaType + "/" + mediaSubtype);
    }
    
    /**
     * Creates an IANA URI from the given media-type, content-type and charset
     * 
     * @param mediaType not null
     * @param mediaSubtype not null
     * @param charset a value for the charset parameter or null
     * @return an IANA URI
     */
    public static String to_IANA_URI(String mediaType, String mediaSubtype, String charset) {
        assert mediaType != null;
        assert mediaSubtype != null;
        return to_IANA_URI(mediaType + "/" + mediaSubtype + ((charset == null) ? "" : ";charset=" + charset));
    }
    
    /**
     * @param ianaContentType not null
     * @return the IANA URI denoting the given content type
     */
    public static String toDatatypeUri(IanaContentType ianaContentType) {
        // The facet of the instance's own tree is used, so a vendor-tree type keeps its "vnd."
        // prefix in the URI, as in getAsIanaContentTypeString.
        String uri = to_IANA_URI(toIanaContentTypeString(ianaContentType.topLevelTypeName.getToken(),
                ianaContentType.ianaRegistrationTree.getFacet(), ianaContentType.getContentSubtype(),
                ianaContentType.parameters));
        return uri;
    }
    
    /**
     * @param topLevelTypeName not null
     * @param facet the registration tree facet, e.g. "vnd."
     * @param contentSubtype not null
     * @param parameters maybe null
     * @return the corresponding string
     */
    public static String toIanaContentTypeString(String topLevelTypeName, String facet, String contentSubtype,
            Map<String, String> parameters) {
        StringBuilder b = new StringBuilder();
        // The facet goes straight in front of the subtype, so VendorTree with "foo" gives
        // "application/vnd.foo".
        b.append(topLevelTypeName + "/" + facet + contentSubtype);
        if(parameters != null) {
            // Parameters are written in map iteration order with no quoting; the maps built in
            // this class are TreeMaps, so output is sorted by name, e.g.
            // "text/plain;a=1;charset=utf-8". A value holding ';' or a space is written as-is.
            for(Map.Entry<String, String> e : parameters.entrySet()) {
                String name = e.getKey();
                String value = e.getValue();
                b.append(";");
                b.append(name);
                b.append("=");
                b.append(value);
            }
        }
        return b.toString();
    }
    
    /**
     * @param ianaRegistrationTree tree, never null
     * @param topLevelTypeName top-level type name, never null
     * @param contentSubtype subtype, lowercase
     *            "any out-of-tree (x-) type or subtype whose actual usage is not
     *            limited to a single application, or those types that are
     *            likely to be used across multiple applications, should be
     *            limited to the "standards tree" and not be allowed to be
     *            registered as x- types. All other types should move directly
     *            to the standards tree as a standard or experimental media type
     *            and register themselves there, or else they should move into a
     *            vnd. tree." source: RFC 2048 section 4.3; this means:
     * 
     *            only put in the x-tree what you are very sure will never be
     *            used as a normal MIME type in the future; if there is any
     *            chance that it will be used by anything besides your own
     *            proprietary format, use the vendor tree
     * 
     *            If charset == null, will try to set charset value to UTF-8 if
     *            stringType.
     * @param stringType whether this datatype can successfully be interpreted
     *            as a string by the current java instance
     * @param parameters e.g. {@link #IANA_PARAMETER_CHARSET} - {@link #IANA_VALUE_UTF8}
     */
    @SafeVarargs
    public IanaContentType(IanaRegistrationTree ianaRegistrationTree, IanaTopLevelTypeName topLevelTypeName,
            String contentSubtype, boolean stringType, IPair<String, String>... parameters) {
        
        super(TypeSystem.Iana, stringType);
        
        assert ianaRegistrationTree != null;
        assert topLevelTypeName != null;
        assert contentSubtype != null;
        
        this.ianaRegistrationTree = ianaRegistrationTree;
        this.topLevelTypeName = topLevelTypeName;
        // TODO (priority low - but must either enforce lowercase (and reject or
        // catch?exception) or consequently lowercase here and in getter)
        this.contentSubtype = contentSubtype.toLowerCase();
        
        // Varargs with no arguments gives an empty array rather than null, so a map is only left
        // null when null is passed explicitly.
        if(parameters != null) {
            this.parameters = new TreeMap<String, String>();
            for(IPair<String, String> pair : parameters) {
                if(pair != null) {
                    // Keys from pairs are stored as given, while setParameter lowercases them, so
                    // a pair key "Charset" is not found by the charset lookup below and a second
                    // lowercase entry is added.
                    this.parameters.put(pair.getFirst(), pair.getSecond());
                }
            }
        }
        
        // String types always end up with a charset parameter, so "text/plain" parses to a type
        // whose string is "text/plain;charset=utf-8".
        if(stringType) {
            // Automatically set a default charset
            if(getParameter(IANA_PARAMETER_CHARSET) == null) {
                setParameter(IANA_PARAMETER_CHARSET, IANA_VALUE_UTF8);
            }
        }
    }
    
    @Override
    public String getAsIanaContentTypeString() {
        // The cached string is built once; a later setParameter call does not refresh it, so
        // parameters must be complete before the first call. The same holds for the URI cached by
        // getUri.
        if(this.ianaContentTypeString == null) {
            this.ianaContentTypeString = toIanaContentTypeString(this.topLevelTypeName.getToken(),
                    this.ianaRegistrationTree.getFacet(), this.contentSubtype, this.parameters);
        }
        return this.ianaContentTypeString;
    }
    
    /**
     * @return the series of octets or the character encoding to be used to obtain text from the data, or
     *         null if it cannot be represented as text
     */
    @Override
    public String getCharset() {
        if(!isStringType()) {
            return null;
        }
        String value = getParameter(IANA_PARAMETER_CHARSET);
        // This fallback only applies if the charset was removed or never set, since string types
        // get UTF-8 in the constructor.
        if(value == null) {
            return IANA_VALUE_UTF8;
        } else {
            return value;
        }
    }
    
    /**
     * @return the subtype part of this type
     */
    public String getContentSubtype() {
        return this.contentSubtype;
    }
    
    /**
     * @return the primary part of this type
     */
    public String getContentType() {
        return this.topLevelTypeName.getToken();
    }
    
    /**
     * @return the registry tree
     */
    public IanaRegistrationTree getIanaRegistrationTree() {
        return this.ianaRegistrationTree;
    }
    
    /**
     * @return the standard IANA string, like text/plain;charset=utf-8
     */
    @Override
    public String getNativeString() {
        return getAsIanaContentTypeString();
    }
    
    /**
     * @param key parameter key
     * @return parameter value or null
     */
    public String getParameter(String key) {
        if(this.parameters != null) {
            return this.parameters.get(key);
        } else
            return null;
    }
    
    @Override
    public String getUri() {
        if(this.datatypeUri == null) {
            this.datatypeUri = toDatatypeUri(this);
        }
        return this.datatypeUri;
    }
    
    /**
     * <em>Should only be used internally since this mutable class may be used in
     * a hashtable!</em>
     * 
     * @param key parameter key
     * @param value parameter value
     */
    protected void setParameter(String key, String value) {
        if(this.parameters == null) {
            this.parameters = new TreeMap<String, String>();
        }
        // Keys are lowercased so lookups by IANA_PARAMETER_CHARSET find parameters parsed in any
        // case.
        this.parameters.put(key.toLowerCase(), value);
    }
    
    /**
     * TODO (developer/contributor wanted, priority medium)
     * 
     * @return a string for the Content-Type header for IANA data (i.e.
     *         RFC2068)
     */
    public String toContentTypeValue() {
        return toIanaContentTypeString(this.topLevelTypeName.getToken(), this.ianaRegistrationTree.getFacet(),
                this.contentSubtype, this.parameters);
    }
    
    @Override
    public String toString() {
        return "IanaContentType [" + super.toString() + " >> " + "tree=" + this.ianaRegistrationTree + ", topLevelType="
                + this.topLevelTypeName + ", subtype=" + this.contentSubtype + ", parameters=" + this.parameters + "]";
    }
    
    public boolean contains(IContentType contentType) {
        /*
         * Parameters are not compared.
         */
        if(contentType instanceof IanaContentType)
            return containsIanaContentType((IanaContentType)contentType);
        return false;
    }
    
    /**
     * Tree, top-level type and subtype must all match; parameters are ignored, so
     * "text/plain;charset=latin1" contains "text/plain".
     */
    private boolean containsIanaContentType(IanaContentType contentType) {
        if(!(getIanaRegistrationTree() == contentType.getIanaRegistrationTree()))
            return false;
        if(!(this.topLevelTypeName == contentType.topLevelTypeName))
            return false;
        if(!(this.contentSubtype.equals(contentType.contentSubtype)))
            return false;
        return true;
    }
}

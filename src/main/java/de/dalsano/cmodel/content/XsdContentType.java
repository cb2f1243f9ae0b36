package de.dalsano.cmodel.content;

/**
 * TODO (developer/contributor wanted, priority low) extend, interface and verify
 * completeness -
 * http://books.xmlschemata.org/relaxng/relax-CHP-4-SECT-1.html#relax-CHP-4
 * -FIG-5
 * <p>
 * The name of this class is a little lengthy...
 */
public class XsdContentType extends AbstractContentType implements IContentType {
	
	public static final String PREFIX_IANA_CONTENTTYPE_XSD = "w3c.xsd.";
	
	private static final String PREFIX_XSD_SCHEMA_URI = "http://www.w3.org/2001/XMLSchema#";
	public static final XsdContentType XSD_BOOLEAN = new XsdContentType(
	        "boolean", true);
	
	public static final XsdContentType XSD_DOUBLE = new XsdContentType(
	        "double", true);
	public static final XsdContentType XSD_INT = new XsdContentType("int", true);
	
	public static final XsdContentType XSD_STRING = new XsdContentType(
	        "string", true);
	
	private static boolean isXsdStringType(String xsdSchemaType) {
		if(xsdSchemaType.equals("string") || xsdSchemaType.equals("anyURI")
		        || xsdSchemaType.equals("QName")
		        || xsdSchemaType.equals("NOTATION"))
			return true;
		return false;
	}
	
	public static boolean isXsdUri(String contentTypeUri) {
		return contentTypeUri.startsWith(PREFIX_XSD_SCHEMA_URI);
	}
	
	/**
	 * Parses an XML Schema datatype URI
	 * 
	 * @param contentTypeUri must start with {@link #PREFIX_XSD_SCHEMA_URI}
	 * @return an {@link XsdContentType}
	 */
	public static XsdContentType parseXsdUri(String contentTypeUri) {
		assert isXsdUri(contentTypeUri);
		
		/*
		 * Strip the prefix:
		 */
		String localName = contentTypeUri.substring(PREFIX_XSD_SCHEMA_URI
		        .length());
		// Only string, anyURI, QName and NOTATION count as string types; the check is
		// case-sensitive, so "String" is not one.
		boolean isStringType = isXsdStringType(localName);
		
		return new XsdContentType(localName, isStringType);
	}
	
	public static String toDataTypeUri(XsdContentType xsdContentType) {
		// The native string is the local type name, so "int" becomes the XML Schema namespace
		// followed by "#int".
		return PREFIX_XSD_SCHEMA_URI + xsdContentType.getNativeString();
	}
	
	public static IanaContentType toIanaContentType(
	        XsdContentType xsdContentType) {
		
		// This relies on equals from the parent type; only an instance equal to XSD_STRING maps to
		// text/plain.
		if(xsdContentType.equals(XSD_STRING)) {
			/* Make it easy to work with String objects: */
			return IanaContentType.TEXT_PLAIN;
		}
		
		/*
		 * Map all to a generic application/w3c.xsd.*-container type (and try to
		 * do mapping NOW and then with this info at runtime...)
		 */
		return new IanaContentType(IanaContentType.IanaRegistrationTree.VendorTree,
		        IanaContentType.IanaTopLevelTypeName.Application,
		        PREFIX_IANA_CONTENTTYPE_XSD, false);
		
	}
	
	private String ianaContentTypeString;
	private String uri;
	private final String xsdTypeName;
	
	/**
	 * @param xsdTypeName e.g. "int"
	 * @param isStringType whether this datatype can successfully be interpreted
	 *        as a string by the current java instance
	 */
	public XsdContentType(String xsdTypeName, boolean isStringType) {
		super(TypeSystem.XsdSchema, isStringType);
		
		assert xsdTypeName != null;
		
		this.xsdTypeName = xsdTypeName;
	}
	
	@Override
	public String getAsIanaContentTypeString() {
		// The IANA string is computed on first use and then cached; the XSD name is final, so the
		// cache never goes stale.
		if(this.ianaContentTypeString == null) {
			this.ianaContentTypeString = XsdContentType
			        .toIanaContentType(this).getAsIanaContentTypeString();
		}
		return this.ianaContentTypeString;
	}
	
	/**
	 * @return the XSD type name, like "int"
	 */
	@Override
	public String getNativeString() {
		return this.xsdTypeName;
	}
	
	@Override
	public String getUri() {
		if(this.uri == null) {
			this.uri = XsdContentType.toDataTypeUri(this);
		}
		return this.uri;
	}
	
}

package de.dalsano.cmodel.content;

import org.xydra.base.value.ValueType;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Xydra Basic Types as specified in
 * {@link ValueType}.
 * 
 */
public class XydraContentType extends AbstractContentType implements
        IContentType {
	
	public static final XydraContentType IDLIST = new XydraContentType(
	        ValueType.IdList, false);
	
	public static final String PREFIX_XYDRA_TYPE_URI = "http://purl.org/net/xydra/datatypes#";
	
	public static final XydraContentType STRING = new XydraContentType(
	        ValueType.String, true);
	public static final XydraContentType DOUBLE = new XydraContentType(
	        ValueType.Double, true);
	public static final XydraContentType INT = new XydraContentType(
	        ValueType.Integer, true);
	
	public static final XydraContentType BOOLEAN = new XydraContentType(
	        ValueType.Boolean, true);
	
	public static IContentType toContentTypeForXydraValueType(ValueType valueType) {
		boolean isStringType = isXydraStringType(valueType);
		return new XydraContentType(valueType, isStringType);
	}
	
	public static boolean isXydraStringType(ValueType type) {
		// Long counts as a string type here, while Integer, Double and Boolean do not, unlike the
		// INT, DOUBLE and BOOLEAN constants, which pass true.
		if(type == ValueType.Address || type == ValueType.String
		        || type == ValueType.Id || type == ValueType.Long) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isXydraUri(String contentTypeUri) {
		return contentTypeUri.startsWith(PREFIX_XYDRA_TYPE_URI);
	}
	
	@SuppressWarnings("hiding")
	private static final Logger log = LoggerFactory
	        .getLogger(XydraContentType.class);
	
	/**
	 * Parses the URI of the XYDRA registry
	 * 
	 * @param contentTypeUri must start with
	 *        {@link #PREFIX_XYDRA_TYPE_URI}
	 * @return an {@link XydraContentType}
	 */
	public static XydraContentType parseXydraUri(String contentTypeUri) {
		assert isXydraUri(contentTypeUri);
		
		/*
		 * Strip the prefix:
		 */
		String typeString = contentTypeUri
		        .substring(PREFIX_XYDRA_TYPE_URI.length());
		// Matching ignores case on both sides, so "#double", "#Double" and "#DOUBLE" all give the
		// same value type.
		ValueType type = valueOfLowercaseXydraTypename(typeString);
		
		// An unknown name gives null instead of an exception, so callers must check the result.
		if(type == null) {
			log.warn("Could not parse '" + typeString + "'");
			return null; // TODO (priority low, won't do quickly) use
			              // exceptions
		}
		
		XydraContentType result = new XydraContentType(type,
		        isXydraStringType(type));
		return result;
	}
	
	public static String toXydraTypeUri(ValueType type) {
		return XydraContentType.toContentTypeForXydraValueType(type).getUri();
	}
	
	public static ValueType valueOfLowercaseXydraTypename(String xydraType) {
		for(ValueType v : ValueType.values()) {
			if(v.toString().toLowerCase().equals(xydraType.toLowerCase())) {
				return v;
			}
		}
		return null;
	}
	
	private final ValueType xydraType;
	
	/**
	 * @param xydraType e.g. "int"
	 * @param isStringType whether this datatype can successfully be interpreted
	 *        as a string by the current java instance
	 */
	public XydraContentType(ValueType xydraType, boolean isStringType) {
		super(TypeSystem.Xydra, isStringType);
		
		assert xydraType != null;
		
		this.xydraType = xydraType;
	}
	
	@Override
	public String getAsIanaContentTypeString() {
		// Xydra types have no IANA string, so callers always get null here.
		return null; // TODO (priority none) - implement clever
	}
	
	/**
	 * @return the standard string for the type, like "Double"
	 */
	@Override
	public String getNativeString() {
		return this.xydraType.name();
	}
	
	@Override
	public String getUri() {
		// This uses the enum name with its case, e.g. "...#Double"; parsing accepts that form
		// because lookup ignores case.
		return XydraContentType.PREFIX_XYDRA_TYPE_URI + this.xydraType.name();
	}
	
	public ValueType getXydraType() {
		return this.xydraType;
	}
}

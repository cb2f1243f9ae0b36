/*
 * Base for content types: subclasses supply the native, URI and IANA strings, while the type
 * system and string flag are fixed at construction. String types report utf-8 as charset and
 * others null, and equality compares URIs with any IContentType.
 */
package de.dalsano.cmodel.content;

public abstract class AbstractContentType implements IContentType {
	
	public enum TypeSystem {
		Iana, XsdSchema, Xydra, AnyUri
	}
	
	protected TypeSystem typeSystem;
	
	protected boolean isStringType;
	
	public AbstractContentType(TypeSystem typeSystem, boolean isStringType) {
		super();
		this.typeSystem = typeSystem;
		this.isStringType = isStringType;
	}
	
	/**
	 * @return one of the possible types.
	 */
	public TypeSystem getTypeSystem() {
		return this.typeSystem;
	}
	
	@Override
	public boolean isStringType() {
		return this.isStringType;
	}
	
	@Override
	public String toString() {
		// Calls all three subclass getters, so a type without an IANA form prints iana=null.
		return "AbstractContentType [ typeSystem=" + getTypeSystem() + " stringType?"
		        + isStringType() + " \n" + "native=" + getNativeString() + " \n" + "uri="
		        + getUri() + " \n" + "iana=" + getAsIanaContentTypeString() + "]";
	}
	
	@Override
	public String getCharset() {
		if(isStringType()) {
			return "utf-8";
		}
		return null;
	}
	
	@Override
	public int hashCode() {
		return getNativeString().hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		return other instanceof IContentType && ((IContentType)other).getUri().equals(getUri());
	}
	
}

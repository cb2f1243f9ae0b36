/*
 * Presents a single Xydra object as a symbol whose attributes are the object's fields, each
 * holding one value. Content, content type, change data and the reference flag are all read from
 * and written to fixed fields named in VocabularyCModel. Because of this, one instance acts as its
 * own content, writable content and change data. Writes go straight to the wrapped object, so a
 * symbol wrapping a model object changes that model directly.
 */
package de.dalsano.cmodel.fact.impl.xydra;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.content.XydraContentType;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.fact.impl.AttributeContentUtils;
import de.dalsano.cmodel.util.XydraUtils;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.util.DumpUtilsBase;
import org.xydra.base.value.XBooleanValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;

public class XySymbol implements CSymbol, CWritableBrowserRenderableContent, IChangeData, IHasAttributes {

	/**
	 * All state lives in this object, so two XySymbols wrapping the same object see each other's
	 * writes.
	 */
	private final XWritableObject xo;

	public XySymbol(XWritableObject writableObject) {
		this.xo = writableObject;
	}

	@Override
	public XId getId() {
		return this.xo.getId();
	}

	@Override
	public String toDebugString() {
		return DumpUtilsBase.toStringBuffer(this.xo).toString();
	}

	@Override
	public String dump() {
		DumpUtilsBase.dump("item", this.xo);
		return "";
	}

	
	@Override
	public boolean setAttribute(XId propertyId, XValue propertyValue) {
		// createField returns the field when it already exists, so this overwrites the old value;
		// the result is whatever setValue reports.
		XWritableField field = this.xo.createField(propertyId);
		return field.setValue(propertyValue);
	}

	
	@Override
	public XValue getAttribute(XId propertyId) {
		return XydraUtils.getProperty(this.xo, propertyId);
	}

	@Override
	public Iterator<XId> attributes() {
		// Lists every field ID, including the content, content-type and reference-flag fields, not
		// only user attributes.
		return this.xo.iterator();
	}

	@Override
	public long getLastModifiedUTC() {
		// Read through XydraUtils from a fixed field; nothing in this class writes that field.
		return XydraUtils.getLongProperty(this.xo, VocabularyCModel.ATTRIBUTE_LAST_MODIFIED);
	}

	@Override
	public long getCreationDateUTC() {
		return XydraUtils.getLongProperty(this.xo, VocabularyCModel.ATTRIBUTE_CREATION_DATE);
	}

	@Override
	public String getCreatedBy() {
		return XydraUtils.getStringProperty(this.xo, VocabularyCModel.ATTRIBUTE_CREATED_BY);
	}

	@Override
	public String getCreationSource() {
		return XydraUtils.getStringProperty(this.xo, VocabularyCModel.ATTRIBUTE_CREATION_SOURCE);
	}
	
	
	// ---- content methods ----
	
	@Override
	public CBrowserRenderableContent getContent() {
		// Returns this symbol itself rather than a copy, so later setContent calls are visible
		// through the returned content.
		return this;
	}

	@Override
	public String getContentTypeUri() {
		return XydraUtils.getStringProperty(this.xo, VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
	}

	@Override
	public long getContentLength() {
		// The length is computed by AttributeContentUtils from this symbol's own content
		// attributes.
		return AttributeContentUtils.getContentLength(this);
	}

	@Override
	public XValue getContentValue() {
		return getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE);
	}

	@Override
	public String getContentAsString() {
		// Both conversions read the current content value on each call; none of the results is
		// cached here.
		return Contents.getContentAsString(getContentValue());
	}

	@Override
	public byte[] getContentAsBytes() {
		return Contents.getContentAsBytes(getContentValue());
	}
	
	
	// -- CWritableBrowserRenderableContent

	@Override
	public void setContent(String contentString, String contentTypeUri, long lastModified) {
		AttributeContentUtils.setContent(this, contentString, contentTypeUri, -1L);
	}

	@Override
	public void setContent(byte[] contentBytes, String contentTypeUri, long lastModified) {
		AttributeContentUtils.setContent(this, contentBytes, contentTypeUri, -1L);
	}

	@Override
	public boolean setContent(XValue contentValue, String contentTypeUri, long lastModified) {
		return AttributeContentUtils.setContent(this, contentValue, contentTypeUri, -1L);
	}

	@Override
	public boolean setContent(XValue contentValue, long lastModified) {
		// Derives the content type URI from the value's Xydra type, then uses the three-argument
		// setContent.
		return setContent(contentValue, XydraContentType.toXydraTypeUri(contentValue.getType()), lastModified);
	}

	@Override
	public boolean setContent(CBrowserRenderableContent content, long lastModified) {
		// Copies only the other content's value and type URI into this symbol's fields.
		return setContent(content.getContentValue(), content.getContentTypeUri(), lastModified);
	}
	
	

	@Override
	public CWritableBrowserRenderableContent getWritableContent() {
		return this;
	}

	@Override
	public IChangeData getChangeData() {
		return this;
	}

	@Override
	public boolean isReference() {
		// Any stored value counts as a reference, except a stored boolean false.
		XValue value = XydraUtils.getProperty(this.xo, VocabularyCModel.ATTRIBUTE_VALUE_IS_REFERENCE_VALUE);
		// Examples: with no field the result is false, a stored false gives false, a stored true
		// gives true, and a stored string value gives true.
		return value != null && !(value instanceof XBooleanValue && !((XBooleanValue) value).contents());
	}

	public void setIsReference(boolean isReference) {
		// Stores the flag as a boolean value instead of removing the field; isReference reads
		// that boolean back.
		XydraUtils.setFieldValue(this.xo, VocabularyCModel.ATTRIBUTE_VALUE_IS_REFERENCE_VALUE, XV.toValue(isReference));
	}

}

/*
 * An abstract Xydra-backed entity that is also its own writable, browser-renderable content, so
 * getContent and getWritableContent both return this. Reads take the content type URI and the
 * content value from fields of the wrapped object, and Contents turns that value into string or
 * byte views. Writes pass the wrapped object to the item set's xydraWrapper. The value-only and
 * copy-from-content overloads work out a type URI and then call the overload that takes an XValue
 * and a type URI.
 */
package de.dalsano.itemset.impl.xydra;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.content.XydraContentType;
import de.dalsano.cmodel.fact.IHasContent;
import de.dalsano.cmodel.fact.IHasWritableContent;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.fact.impl.AttributeContentUtils;
import de.dalsano.cmodel.util.XydraUtils;

import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XValue;

public abstract class AbstractContentEntityXy extends EntityXy implements CWritableBrowserRenderableContent,
IHasContent, IHasWritableContent
{

	AbstractContentEntityXy(ItemSetXy model, XWritableObject object) {
		super(model, object);
	}

	/** @return this (ourselves as renderable content) */
	@Override
	public CBrowserRenderableContent getContent() {
		return this;
	}

	@Override
	public String getContentTypeUri() {
		// Reads the type URI straight from the wrapped object's field through XydraUtils rather
		// than through getAttribute.
		return XydraUtils.getStringProperty(this.xobject, VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
	}

	@Override
	public long getContentLength() {
		// The length is computed by AttributeContentUtils from this entity, not read from a field
		// here.
		return AttributeContentUtils.getContentLength(this);
	}

	@Override
	public XValue getContentValue() {
		return getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE);
	}

	@Override
	public String getContentAsString() {
		return Contents.getContentAsString(getContentValue());
	}

	@Override
	public byte[] getContentAsBytes() {
		return Contents.getContentAsBytes(getContentValue());
	}

	@Override
	public void setContent(String contentString, String contentTypeUri, long lastModified) {
		// These checks run only when assertions are enabled; otherwise null arguments reach the
		// wrapper unchecked.
		assert contentString != null;
		assert contentTypeUri != null;
		this.itemSet.xydraWrapper.setContent(contentString, contentTypeUri, this.xobject, lastModified);
	}

	@Override
	public void setContent(byte[] contentBytes, String contentTypeUri, long lastModified) {
		assert contentBytes != null;
		assert contentTypeUri != null;
		this.itemSet.xydraWrapper.setContent(contentBytes, contentTypeUri, this.xobject, lastModified);
	}

	@Override
	public boolean setContent(XValue contentValue, String contentTypeUri, long lastModified) {
		assert contentValue != null;
		assert contentTypeUri != null;
		// Only this overload also asserts a non-empty type URI; the String and byte[] overloads
		// accept an empty one.
		assert contentTypeUri.length() > 0;
		return this.itemSet.xydraWrapper.setContent(contentValue, contentTypeUri, this.xobject, lastModified);
	}

	@Override
	public boolean setContent(XValue contentValue, long lastModified) {
		assert contentValue != null;
		// The type URI is derived from the value's Xydra type, so callers without an explicit type
		// get one that matches the value's kind.
		return setContent(contentValue, XydraContentType.toXydraTypeUri(contentValue.getType()), lastModified);
	}

	@Override
	public CWritableBrowserRenderableContent getWritableContent() {
		return this;
	}

	@Override
	public boolean setContent(CBrowserRenderableContent content, long lastModified) {
		assert content != null;
		// Copies the other content's value and type URI, but uses the caller's lastModified rather
		// than any timestamp of the source.
		return setContent(content.getContentValue(), content.getContentTypeUri(), lastModified);
	}

}

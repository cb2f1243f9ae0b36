package de.dalsano.cmodel.fact.impl;

import de.dalsano.cmodel.content.ContentTypes;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.content.IContentType;
import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.XydraUtils;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.UnsupportedEncodingException;

import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;

public class AttributeContentUtils {

	/**
	 * String content types are decoded with their charset and stored as
	 * string, all others are stored as bytes.
	 *
	 * @param hasAttributes the entity to set the content on
	 * @param contentBytes the new content
	 * @param contentTypeUri the content type
	 * @param lastModified -1 to use the current time
	 */
	public static void setContent(final IHasAttributes hasAttributes, final byte[] contentBytes, final String contentTypeUri, final long lastModified) {
		// The content type decides whether the bytes are stored as text or as a binary value.
		final IContentType contentType = ContentTypes.parseUri(contentTypeUri);
		if (contentType.isStringType()) {

			final String charset = contentType.getCharset();
			try {
				final String s = new String(contentBytes, charset);
				setContent(hasAttributes, s, contentTypeUri, lastModified);
			} catch (final UnsupportedEncodingException e) {
				// An unknown charset named by the content type is rethrown unchecked.
				throw new RuntimeException("Error", e);
			}
		} else {
			setContent(hasAttributes, XV.toValue(contentBytes), contentTypeUri, lastModified);
		}
	}

	/**
	 * Returns false and leaves the timestamps untouched when neither the type nor the value
	 * changed.
	 */
	public static boolean setContent(final IHasAttributes hasAttributes, final XValue content, final String contentTypeUri, final long lastModified) {
		boolean changed = hasAttributes.setAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI, XV.toValue(contentTypeUri));
		// The non-short-circuit or makes sure the value is still written when the type already
		// changed.
		changed |= hasAttributes.setAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE, content);
		if (!changed) {
			return false;
		}

		if (hasAttributes.getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH) != null) {
			setAttribute(hasAttributes, VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH, Contents.getContentLength(content));
		}

		// A lastModified of -1 stands for the current time.
		long lastModified2 = lastModified;
		if (lastModified2 == -1L) {
			lastModified2 = TimeProvider.getCurrentTimeInMillis();
		}
		// The first write of content sets the creation date. Later writes set only the
		// last-modified date, so the creation date is never overwritten here.
		if (getLongProperty(hasAttributes, VocabularyCModel.ATTRIBUTE_CREATION_DATE) == -1L) {
			hasAttributes.setAttribute(VocabularyCModel.ATTRIBUTE_CREATION_DATE, XV.toValue(lastModified2));
		} else {
			hasAttributes.setAttribute(VocabularyCModel.ATTRIBUTE_LAST_MODIFIED, XV.toValue(lastModified2));
		}
		return true;
	}

	public static boolean getBooleanProperty(final IHasAttributes hasAttributes, final XId attributeId) {
		return XydraUtils.toBoolean(hasAttributes.getAttribute(attributeId));
	}

	public static long getLongProperty(final IHasAttributes hasAttributes, final XId propertyId) {
		return XydraUtils.toLong(hasAttributes.getAttribute(propertyId));
	}

	/**
	 * The length is computed from the content only when no length is stored. A stored length
	 * is refreshed whenever setContent changes the content.
	 */
	public static long getContentLength(final IHasAttributes hasAttributes) {
		final XValue value = hasAttributes.getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH);
		if (value == null) {
			// compute the missing length from the content and cache it
			final long len = Contents.getContentLength(hasAttributes.getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE));
			setAttribute(hasAttributes, VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH, len);
			return len;
		}
		return XydraUtils.toLong(value);
	}

	public static void setAttribute(final IHasAttributes hasAttributes, final XId propertyId, final long longValue) {
		hasAttributes.setAttribute(propertyId, XV.toValue(longValue));
	}

	public static void setContent(final IHasAttributes hasAttributes, final String content, final String contentTypeUri, final long lastModified) {
		setContent(hasAttributes, XV.toValue(content), contentTypeUri, lastModified);
	}

}

/*
 * Exposes a file's contents as a binary value tagged with a content type URI. Only the file
 * reference is held, and the bytes are read from disk on demand.
 */
package de.dalsano.cmodel.value.impl;

import de.dalsano.cmodel.content.IContentType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XBinaryValue;

public class ByteValueFileImpl implements XBinaryValue {
	
	private static final long serialVersionUID = 1L;
	
	private final String datatypeUri;
	
	private final File f;
	
	public ByteValueFileImpl(final IContentType contentType, final File f) {
		this.datatypeUri = contentType.getUri();
		this.f = f;
	}
	
	@Override
	public byte[] getValue() {
		try {
			// Reads the whole file on every call, so changes to the file show through; an
			// IOException becomes an unchecked RuntimeException.
			return FileUtils.readFileToByteArray(this.f);
		} catch(final IOException e) {
			throw new RuntimeException("Error", e);
		}
	}
	
	@Override
	public ValueType getType() {
		return ValueType.Binary;
	}
	
	@Override
	public String toString() {
		// Reads the full file as well, because it goes through getValue.
		return "contentType=" + this.datatypeUri + " content="
		        + Arrays.toString(getValue());
	}
	
}

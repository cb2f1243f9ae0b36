/*
 * Represents an XId by its UTF-8 bytes. Equality, ordering and hashing work from those bytes or
 * from the string decoded from them. A string-built id stores its hash at once, while a byte-built
 * id computes it on first use.
 */
package de.dalsano.cmodel.value.impl;

import de.dalsano.cmodel.util.ByteUtils;

import java.util.Arrays;

import org.xydra.base.XId;
import org.xydra.base.id.SimpleUTF8;
import org.xydra.base.value.ValueType;

/**
 * An id based on a byte array
 * 
 * 
 */
public class ByteBasedIdImpl implements XId {
	
	private static final long serialVersionUID = 5509763807895915445L;
	private final byte[] idBytes;
	/**
	 * Cached hash where zero means not yet computed, so an id whose string hashes to zero
	 * recomputes it on each call.
	 */
	private transient int hash;
	
	/**
	 * @param bytes
	 */
	public ByteBasedIdImpl(final byte[] bytes) {
		// Keeps the caller's array itself, so later changes to that array change this id.
		this.idBytes = bytes;
	}
	
	/**
	 * @param id
	 */
	public ByteBasedIdImpl(final String id) {
		this.idBytes = SimpleUTF8.toUtf8Bytes_fromAnyString(id);
		this.hash = id.hashCode();
	}
	
	@Override
	public byte[] toBytes() {
		// Returns the internal array, not a copy.
		return this.idBytes;
	}
	
	/*
	 * Uniqueness should actually come from the XIdProvider
	 */
	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		
		// Ids of this class are equal when their raw bytes match; any other XId is equal when its
		// toString matches.
		if(obj instanceof ByteBasedIdImpl) {
			final ByteBasedIdImpl other = (ByteBasedIdImpl)obj;
			return Arrays.equals(this.idBytes, other.idBytes);
		} else if(obj instanceof XId) {
			final XId oId = (XId)obj;
			return toString().equals(oId.toString());
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		if(this.hash == 0 && this.idBytes.length > 0) {
			this.hash = toString().hashCode();
		}
		return this.hash;
	}
	
	@Override
	public String toString() {
		return SimpleUTF8.toUtf8String(toBytes());
	}
	
	@Override
	public ValueType getType() {
		return ValueType.Id;
	}
	
	@Override
	public int compareTo(final XId o) {
		assert o != null;
		return ByteUtils.compareBytewise(toBytes(), o.toBytes());
	}
	
	@Override
	public XId getId() {
		return this;
	}
	
}

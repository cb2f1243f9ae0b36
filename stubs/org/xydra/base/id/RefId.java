/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.id;

import org.xydra.base.XId;
import org.xydra.base.value.ValueType;

/**
 * A plain {@link XId} holding its string; created by {@link MemoryStringIDProvider}. Equal to any
 * XId with the same string. GWT-translatable.
 */
public class RefId implements XId {

	private static final long serialVersionUID = 1L;

	private String id;

	/** deserialisation */
	protected RefId() {
	}

	/** @param id a valid id string (not checked here) */
	public RefId(final String id) {
		this.id = id;
	}

	@Override
	public ValueType getType() {
		return ValueType.Id;
	}

	@Override
	public XId getId() {
		return this;
	}

	@Override
	public byte[] toBytes() {
		return SimpleUTF8.toUtf8Bytes_fromAnyString(this.id);
	}

	/** Orders by the id strings */
	@Override
	public int compareTo(final XId o) {
		return this.id.compareTo(o.toString());
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XId && this.id.equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return this.id;
	}

}

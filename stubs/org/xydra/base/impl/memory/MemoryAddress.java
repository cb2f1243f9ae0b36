/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.impl.memory;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.value.ValueType;

/**
 * Immutable {@link XAddress}; equal parts give equal addresses. GWT-translatable.
 */
public class MemoryAddress implements XAddress {

	private static final long serialVersionUID = 1L;

	private XId repository;

	private XId model;

	private XId object;

	private XId field;

	/** deserialisation */
	protected MemoryAddress() {
	}

	/** Any part may be null */
	public MemoryAddress(final XId repository, final XId model, final XId object, final XId field) {
		this.repository = repository;
		this.model = model;
		this.object = object;
		this.field = field;
	}

	@Override
	public XId getRepository() {
		return this.repository;
	}

	@Override
	public XId getModel() {
		return this.model;
	}

	@Override
	public XId getObject() {
		return this.object;
	}

	@Override
	public XId getField() {
		return this.field;
	}

	@Override
	public XAddress getValue() {
		return this;
	}

	@Override
	public ValueType getType() {
		return ValueType.Address;
	}

	@Override
	public String toURI() {
		return "/" + part(this.repository) + "/" + part(this.model) + "/" + part(this.object) + "/"
				+ part(this.field);
	}

	private static String part(final XId id) {
		return id == null ? "-" : id.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof XAddress)) {
			return false;
		}
		final XAddress other = (XAddress) obj;
		return same(this.repository, other.getRepository()) && same(this.model, other.getModel())
				&& same(this.object, other.getObject()) && same(this.field, other.getField());
	}

	private static boolean same(final XId a, final XId b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (final XId id : new XId[] { this.repository, this.model, this.object, this.field }) {
			h = h * 31 + (id == null ? 0 : id.hashCode());
		}
		return h;
	}

	/** @return the URI form, see {@link #toURI()} */
	@Override
	public String toString() {
		return toURI();
	}

}

/*
 * Holds who created something, from which source, and its creation and last-modified times in UTC
 * millis, all as plain mutable fields. The two factory methods each set only one timestamp and
 * leave the other at 0. DUMMY is one shared object whose timestamps the static block fixes at
 * 1000, so changing it changes what every user of it sees.
 */
package de.dalsano.cmodel.fact.impl;

import de.dalsano.cmodel.fact.IChangeData;

import java.io.Serializable;

public class ChangeDataImpl implements IChangeData, Serializable {

	public static final ChangeDataImpl DUMMY = new ChangeDataImpl("dummy", "EntityMetaData.class");

	static {
		DUMMY.setCreationDateUTC(1000L);
		DUMMY.setLastModifiedUTC(1000L);
	}

	public static ChangeDataImpl createWithCreationDate(final long creationDateUTC, final String createdBy,
			final String creationSource) {
		final ChangeDataImpl cdi = new ChangeDataImpl(createdBy, creationSource);
		cdi.setCreationDateUTC(creationDateUTC);
		return cdi;
	}

	public static ChangeDataImpl createWithLastModifiedDate(final long lastModifiedDateUTC, final String createdBy,
			final String creationSource) {
		final ChangeDataImpl cdi = new ChangeDataImpl(createdBy, creationSource);
		cdi.setLastModifiedUTC(lastModifiedDateUTC);
		return cdi;
	}

	private String createdBy;
	private long creationDateUTC;
	private String creationSource;
	private long lastModifiedUTC;

	/**
	 * Both strings must be non-null, which is checked only when assertions are enabled; both
	 * timestamps stay 0 until a setter runs.
	 */
	public ChangeDataImpl(final String createdBy, final String creationSource) {
		assert createdBy != null;
		assert creationSource != null;
		this.createdBy = createdBy;
		this.creationSource = creationSource;
	}

	@Override
	public String getCreatedBy() {
		return this.createdBy;
	}

	@Override
	public long getCreationDateUTC() {
		return this.creationDateUTC;
	}

	@Override
	public String getCreationSource() {
		return this.creationSource;
	}

	@Override
	public long getLastModifiedUTC() {
		return this.lastModifiedUTC;
	}

	public void setCreatedBy(final String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreationDateUTC(final long creationDateUTC) {
		this.creationDateUTC = creationDateUTC;
	}

	public void setCreationSource(final String creationSource) {
		this.creationSource = creationSource;
	}

	public void setLastModifiedUTC(final long lastModifiedUTC) {
		this.lastModifiedUTC = lastModifiedUTC;
	}
}

/*
 * Collects the events for one filter into a chunk whose estimated size stays under about 1 MB, and
 * tracks the time span they cover. addEvent enforces the size budget and widens the time interval.
 * toEntity and fromEntity turn the event list into one datastore entity of embedded entities and
 * back. The serializable hooks hand the object itself to UniCache. The byte estimate is transient
 * and only counts events added through addEvent in this instance.
 */
package com.rentevio.gaeserver.impl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.rentevio.core.shared.impl.memory.SonicEvent;
import com.rentevio.core.shared.query.SonicFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xydra.store.impl.gae.UniCache;
import org.xydra.xgae.XGae;
import org.xydra.xgae.datastore.api.SEntity;
import org.xydra.xgae.datastore.api.SKey;

/**
 * <p>
 * A list of events which belong to a given filter and have a maximum size of
 * around 1 MB.
 * </p>
 *
 **/
@Deprecated
public class CachedEvents implements UniCache.CacheEntryHandler<CachedEvents>,
		Serializable {

	private static final long serialVersionUID = 1L;

	public CachedEvents(SonicFilter f, Granularity granularity) {
		this.filter = f;
		this.granularity = granularity;
	}

	/**
	 * Used by fromEntity; filter, granularity and time interval stay null, and size stays 0.
	 */
	CachedEvents() {

	}

	/**
	 * Null until the first addEvent; canContainTimepoint dereferences it, so callers must add an
	 * event first.
	 */
	private GaeSonicDB.TimeInterval timeInterval = null;
	private SonicFilter filter = null;
	private final List<SonicEvent> events = new ArrayList<SonicEvent>();
	private Granularity granularity;

	/**
	 * Only consider this for the initial check upon adding events. Later on,
	 * events are loaded from the datastore and the database limit deals with
	 * large cache entries
	 */
	private transient long size = 0;
	/**
	 * The methods always checks that some extra safety margin exists beyond
	 * actual stored data. Once we store more than MAX_SIZE bytes, an exception
	 * is thrown.
	 */
	private static final long RESERVED_BYTES = 1024;

	/**
	 * 1,048,576 bytes, the budget against which the running size estimate is checked.
	 */
	private static final long MAX_SIZE = 1024 * 1024;

	public static final class FullException extends RuntimeException {
		private static final long serialVersionUID = 2033791708837931985L;

		public FullException(String msg) {
			super(msg);
		}
	}

	/**
	 * Rejects an event when estimate plus event plus the 1024 reserved bytes reaches MAX_SIZE. At
	 * size 1,040,000, a 7,000-byte event gives 1,048,024 and is accepted, while an 8,000-byte
	 * event gives 1,049,024 and throws. On a throw nothing is changed.
	 */
	public void addEvent(SonicEvent se) {
		long seSize = se.size();
		if (size + seSize + RESERVED_BYTES >= MAX_SIZE) {
			throw new FullException("Stored already an estimate of " + size
					+ " bytes. Cannot add another " + seSize
					+ " bytes without coming too close to the limit of "
					+ MAX_SIZE);
		}
		size += seSize;
		events.add(se);
		// The first event yields the point interval [when, when]; later events can only widen it.
		if (this.timeInterval == null) {
			this.timeInterval = new GaeSonicDB.TimeInterval(se.getWhen(), se.getWhen());
		} else {
			this.timeInterval.includeTime(se.getWhen());
		}
	}

	public long size() {
		return this.size;
	}

	/**
	 * Window lengths in milliseconds: Day 86,400,000, Segment 2,400,000, Minute 60,000, Second
	 * 1,000, Continuous -1.
	 */
	public static enum Granularity {
		Day(1000 * 60 * 60 * 24), Segment(1000 * 60 * 40), Minute(1000 * 60), Second(
				1000), Continuous(-1);

		private long millis;

		public long getLengthInMillis() {
			return this.millis;
		}

		private Granularity(long millis) {
			this.millis = millis;
		}
	}

	/**
	 * Writes this instance's events, each as an embedded entity stored under the string form of
	 * its generated key.
	 */
	public SEntity toEntity(SKey datastoreKey, CachedEvents ce) {
		SEntity e = XGae.get().datastore().createEntity(datastoreKey);
		for (SonicEvent se : this.events) {
			EmbeddedEntity ee = new EmbeddedEntity();
			SonicEventCodec.addGaeProperties(ee, se);
			Key key = SonicEventCodec.generateKey(se);
			ee.setKey(key);
			e.setAttribute(key.toString(), ee);
		}
		// TODO set cache timeToLive
		return e;
	}

	/**
	 * Rebuilds only the event list: the event time comes from each embedded key, and the key
	 * string is set back on the event.
	 */
	public CachedEvents fromEntity(SEntity entity) {
		CachedEvents ce = new CachedEvents();
		for (Object e : entity.getAttributes().values()) {
			EmbeddedEntity ee = (EmbeddedEntity) e;
			long when = SonicEventCodec.getWhenFromKey(ee.getKey());
			SonicEvent.SeBuilder b = SonicEventCodec.fromPropertyContainer(when, ee);
			SonicEvent se = b.build();
			se.setKey(ee.getKey().toString());
			System.out.println("from entity " + se);
			ce.events.add(se);
		}
		// Attributes are read in map order, so the events are sorted by SonicEvent's natural
		// ordering before returning.
		Collections.sort(ce.events);
		return ce;
	}

	public Serializable toSerializable(CachedEvents entry) {
		return entry;
	}

	public CachedEvents fromSerializable(Serializable s) {
		return (CachedEvents) s;
	}

	public static Object fromBytes(byte[] bytes) throws IOException,
			ClassNotFoundException {
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bin);
		return ois.readObject();
	}

	/**
	 * Standard Java serialization; closing the stream flushes it, so the byte array is complete.
	 */
	public static byte[] toBytes(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		oos.close();
		return bos.toByteArray();
	}

	public GaeSonicDB.TimeInterval getTimeInterval() {
		return this.timeInterval;
	}

	public Granularity getGranularity() {
		return this.granularity;
	}

	/**
	 * Tests utc against the inclusive window [start, start + granularity length]. With Day and
	 * start 0, utc 86,400,000 matches. With Continuous the upper bound falls below start, so
	 * nothing matches.
	 */
	public boolean canContainTimepoint(long utc) {
		return new GaeSonicDB.TimeInterval(this.timeInterval.getStart(),
				this.timeInterval.getStart() + this.granularity.getLengthInMillis())
				.contains(utc);
	}
}

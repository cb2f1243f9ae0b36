/*
 * Datastore-backed event store used through the single INSTANCE. Incoming events go first to a
 * SonicStoringListener and then, synchronously, to every registered listener under a lock on the
 * listener set. Queries and deletes are turned into datastore queries by SonicEventCodec and run
 * through GaeUtils. Keyword search runs one prefix query per property name into a shared metadata
 * result. The TimeInterval type and the deprecated helpers split time ranges relative to BIGBANG.
 */
package com.rentevio.gaeserver.impl;

import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Query;
import com.rentevio.core.shared.ISonicDB;
import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.impl.memory.SonicQueryResult;
import com.rentevio.core.shared.query.ISonicListener;
import com.rentevio.core.shared.query.ISonicQuery;
import com.rentevio.core.shared.query.ISonicQueryResult;
import com.rentevio.core.shared.query.SonicMetadataResult;
import com.rentevio.core.shared.query.SonicQuery;
import com.rentevio.core.shared.query.TimeConstraint;
import com.rentevio.core.shared.util.SharedIndexedDay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xydra.index.iterator.NoneIterator;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.xgae.XGae;

public class GaeSonicDB implements ISonicDB {

	public final static GaeSonicDB INSTANCE = new GaeSonicDB();

	private final static Logger log = LoggerFactory.getLogger(GaeSonicDB.class);

	/**
	 * search runs one prefix query per name, in this order, into the same result.
	 */
	private final static String[] SEARCH_PROPERTIES = new String[] { "!sub",
			"!cat", "!act", "!lab", "!src" };

	private static void addResultsForSearch(SonicMetadataResult smr,
			String propKeySubject, String keywordPrefix) {
		// toLimit(500) evaluates to 10,000, so each property search can return up to 10,000
		// entities.
		Iterator<Entity> it = GaeUtils.searchProperty("SEV",
				propKeySubject, keywordPrefix, toLimit(500));
		while (it.hasNext()) {
			Entity entity = it.next();
			SonicEventCodec.addToSonicMetadataResult(entity, smr);
		}
	}

	/**
	 * Raises any limit below 10,000 to 10,000: 500 gives 10,000, while 20,000 stays 20,000.
	 */
	private static int toLimit(int limit) {
		return Math.max(10000, limit);
	}

	/**
	 * Every receive method passes events here before the listeners are notified.
	 */
	private final SonicStoringListener store;

	private GaeSonicDB() {
		this.store = new SonicStoringListener();
	}

	/**
	 * Keys are collected by a keys-only query and deleted in one batch; matches beyond the raised
	 * limit remain.
	 */
	public void delete(ISonicQuery sonicQuery) {
		Query query = SonicEventCodec.toGaeQuery(sonicQuery);
		log.info("Deleting all events matching  " + query);
		GaeUtils.deleteMatchingEntities(query, toLimit(sonicQuery.getLimit()));
	}

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Always goes straight to the datastore.
	 */
	public ISonicQueryResult query(ISonicQuery sonicQuery) {
		log.debug("return directly from datastore "
				+ sonicQuery.getTimeConstraint());

		return queryDatastore(sonicQuery);
	}

	/**
	 * Origin in epoch milliseconds passed to SharedIndexedDay for every day-index conversion here.
	 */
	private static long BIGBANG = 1293840000000L;

	/**
	 * Mutable interval shared by CachedEvents; contains treats both ends as inclusive.
	 */
	public static class TimeInterval implements Serializable {
		private static final long serialVersionUID = 4422692439514081638L;
		long start;
		long end;

		public TimeInterval(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public String toCacheKey() {
			return "TI" + this.start + "-" + this.end;
		}

		public String toString() {
			return "[" + this.start + "," + this.end + ")";
		}

		/**
		 * From [100,100], includeTime(150) sets end to 149 and includeTime(50) sets start to 50;
		 * times already inside leave it unchanged.
		 */
		public void includeTime(long utc) {
			if (utc < this.start) {
				this.start = utc;
			} else if (utc - 1 > this.end) {
				this.end = utc - 1;
			}
		}

		public long getStart() {
			return this.start;
		}

		public long getEnd() {
			return this.end;
		}

		/**
		 * Collapses the interval to the single point utc.
		 */
		public void setStartAndEnd(long utc) {
			this.start = utc;
			this.end = utc;
		}

		public boolean contains(long utc) {
			return this.start <= utc && utc <= this.end;
		}

		/**
		 * A point interval has length 0.
		 */
		public long getLength() {
			return this.end - this.start;
		}
	}

	/**
	 * Algorithm: The "full days" between TI.start and TI.end get one
	 * interval. The rest starting with the full day containing end will be
	 * divided into smaller units, first the full minutes, then the full 10
	 * seconds then what remains (up to 10s).
	 *
	 * @param ti
	 * @return a list of intervals
	 */
	@Deprecated
	public static List<TimeInterval> toCachableTimeIntervals(TimeInterval ti) {
		List<TimeInterval> intervals = new ArrayList<GaeSonicDB.TimeInterval>();
		int startDay = SharedIndexedDay.toIndexedDay(ti.start, BIGBANG);
		int endDay = SharedIndexedDay.toIndexedDay(ti.end, BIGBANG);

		// get the easy days done (if any)
		long endUtc = SharedIndexedDay.toUtc(endDay, BIGBANG);
		// Whole days before the day holding end form one interval ending where that day starts.
		int days = endDay - startDay;
		if (days > 0) {
			intervals.add(new TimeInterval(SharedIndexedDay.toUtc(startDay,
					BIGBANG), endUtc));
		}

		// remove part of the last day
		long millisOnLastDay = SharedIndexedDay.toTimeOnIndexedDay(ti.end,
				BIGBANG);
		// Integer division keeps only whole minutes; the leftover milliseconds go to the
		// ten-second loop.
		long minutesOnLastDay = millisOnLastDay / 60000l;
		if (minutesOnLastDay > 0) {
			intervals.add(new TimeInterval(endUtc, endUtc + minutesOnLastDay
					* 60000));
		}

		// remove full minutes (if any)
		long millisOnLastMinute = millisOnLastDay - minutesOnLastDay * 60000;
		long secondsStart = endUtc + minutesOnLastDay * 60000;
		long TEN_SECONDS = 10 * 1000;
		// The loop runs while more than ten seconds remain. For 25,000 ms it emits two 10,000 ms
		// slices and stops at 5,000. For exactly 20,000 ms it emits one slice, leaving 10,000 for
		// the final interval.
		for (long remainingMillis = millisOnLastMinute; remainingMillis > TEN_SECONDS; remainingMillis -= TEN_SECONDS) {
			intervals.add(new TimeInterval(secondsStart, secondsStart
					+ TEN_SECONDS));
			secondsStart += TEN_SECONDS;
		}
		// The final interval runs from the last slice boundary up to ti.end, so it is always
		// added, even if it is empty.
		intervals.add(new TimeInterval(secondsStart, ti.end));
		return intervals;
	}

	/**
	 * Prints the split of a span of 100,000,000,005 ms starting at BIGBANG.
	 */
	public static void main(String[] args) {
		System.out.println(Arrays.toString(toCachableTimeIntervals(
				new TimeInterval(BIGBANG, BIGBANG + 100000000005l)).toArray()));
	}

	@Deprecated
	public static class CachedResult implements ISonicQueryResult {

		private NoneIterator<ISonicEvent> base;

		public CachedResult(TimeConstraint tc) {
			int firstDay = SharedIndexedDay.toIndexedDay(tc.start, BIGBANG);
			// The day holding tc.end counts as not full, so the last cacheable day is the one
			// before it.
			int lastDay = SharedIndexedDay.toIndexedDay(tc.end, BIGBANG) - 1;
			int days = lastDay - firstDay;
			// With firstDay 3 and the end in day 5, lastDay is 4 and days is 1, giving key "d3x4".
			// With the end in day 4, days is 0, so the result is empty.
			if (days <= 0) {
				// there are no fully cache-able days hit
				this.base = NoneIterator.create();
			} else {
				String key = "d" + firstDay + "x" + lastDay;
				XGae.get().memcache().get(key);
			}
		}

		public Iterator<ISonicEvent> iterator() {
			return null;
		}

	}

	/**
	 * The query limit bounds both the datastore fetch and the conversion into events.
	 */
	public ISonicQueryResult queryDatastore(ISonicQuery sonicQuery) {
		Query query = SonicEventCodec.toGaeQuery(sonicQuery);
		log.debug("Executiong query: " + query);
		Iterator<Entity> it = GaeUtils.toIterator(query, sonicQuery.getLimit());
		Iterator<ISonicEvent> eventIterator = SonicEventCodec.convert(it,
				sonicQuery.getLimit());
		return new SonicQueryResult(eventIterator);
	}

	/**
	 * Fetches at most two matches and returns the first one.
	 */
	public ISonicEvent queryForSingleEventByKey(String key) {
		Query query = SonicEventCodec.toGaeQueryForSingleEventByKey(key);
		Iterator<Entity> it = GaeUtils.toIterator(query, 2);
		Iterator<ISonicEvent> eventIterator = SonicEventCodec.convert(it, 2L);
		return eventIterator.next();
	}

	/**
	 * Removes at most two entities that carry the key.
	 */
	public void deleteSingleEventByKey(String key) {
		Query query = SonicEventCodec.toGaeQueryForSingleEventByKey(key);
		GaeUtils.deleteMatchingEntities(query, 2);
	}

	/**
	 * Stores the event, then notifies all listeners.
	 * 
	 * @see ISonicDB#receiveEvent(ISonicEvent)
	 */
	public void receiveEvent(ISonicEvent sonicEvent) {
		// The store receives the event before any listener sees it.
		this.store.receiveEvent(sonicEvent);
		notifyAboutEvent(sonicEvent);
	}

	private void notifyAboutEvent(ISonicEvent sonicEvent) {
		// Listeners run while the lock is held, so another thread calling addEventListener waits
		// until all have run.
		synchronized (this.listeners) {
			for (ISonicListener l : this.listeners) {
				l.receiveEvent(sonicEvent);
			}
		}
	}

	public void receiveEventAsync(ISonicEvent sonicEvent) {
		this.store.receiveEventAsync(sonicEvent);
		notifyAboutEvent(sonicEvent);
	}

	public void receiveEventsAsync(Iterable<? extends ISonicEvent> it) {
		this.store.receiveEventsAsync(it);
		// The iterable is traversed a second time here, so it must support repeated iteration.
		for (ISonicEvent se : it) {
			notifyAboutEvent(se);
		}
	}

	public void receiveEvents(Iterable<? extends ISonicEvent> it) {
		this.store.receiveEvents(it);
		for (ISonicEvent se : it) {
			notifyAboutEvent(se);
		}
	}

	public SonicMetadataResult search(String keywordPrefix) {
		SonicMetadataResult smr = new SonicMetadataResult();
		for (String propertyName : SEARCH_PROPERTIES) {
			addResultsForSearch(smr, propertyName, keywordPrefix);
		}
		return smr;
	}

	/**
	 * The key name depends only on the event's time.
	 */
	public void setKey(ISonicEvent sonicEvent) {
		String key = SonicEventCodec.generateKeyName(sonicEvent.getWhen());
		sonicEvent.setKey(key);
	}

	/**
	 * Set semantics: a listener equal to one already registered is added only once.
	 */
	private final Set<ISonicListener> listeners = new HashSet<ISonicListener>();

	/**
	 * @param sonicListener
	 *            A listener that gets called on each incoming event (after
	 *            saving it to the DB)
	 */
	public void addEventListener(ISonicListener sonicListener) {
		synchronized (this.listeners) {
			this.listeners.add(sonicListener);
		}
	}

	public void deleteAllData() {
		// Uses the same delete path, so at most the raised limit of events is removed per call.
		delete(SonicQuery.build(TimeConstraint.ALL_UNTIL_NOW).done());

	}
}

package com.valtevex.common.shared.data;

import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * This is a data cache, keyed by data event type.
 * 
 *
 */
public class DataSink {

	/**
	 * Container for cached (=transient) data. Data is either null or a current
	 * value.
	 */
	public class DataHolder<T> {

		private long updateTime;

		public long getUpdateTime() {
			return this.updateTime;
		}

		private T data = null;

		public T getData() {
			return this.data;
		}

		public boolean hasData() {
			return this.data != null;
		}

		public void setData(T data) {
			this.data = data;
			// The time is stamped even when data is null, so it records the last write, not the
			// last non-null value.
			updateTime = TimeProvider.getCurrentTimeInMillis();
		}

	}

	 @SuppressWarnings("unused")
	private static final Logger log = LoggerFactory
			.getLogger(DataSink.class);

	private final EventBus eventBus;

	/**
	 * Concurrent because getDataHolder reads it outside synchronization; typeRegistrationMap is
	 * touched only in synchronized methods.
	 */
	private final Map<Event.Type<?>, DataHolder<?>> holderMap = new ConcurrentHashMap<Event.Type<?>, DataSink.DataHolder<?>>();

	private final Map<Event.Type<?>, HandlerRegistration> typeRegistrationMap = new HashMap<Event.Type<?>, HandlerRegistration>();

	public DataSink(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	/**
	 * An unknown type gets an empty holder, so this returns null until data arrives rather than
	 * failing.
	 */
	public <T> T getDataForEventType(Event.Type<DataEvent.DataEventHandler<T>> type) {
		DataHolder<T> dh = getDataHolder(type);
		assert dh != null;
		return dh.getData();
	}

	/**
	 * @param type
	 * @return {@link DataHolder} for the given type, created if none is
	 *         registered yet
	 */
	@SuppressWarnings("unchecked")
	private <T> DataHolder<T> getDataHolder(Event.Type<DataEvent.DataEventHandler<T>> type) {
		DataHolder<T> dh = (DataHolder<T>) this.holderMap.get(type);
		if (dh == null) {
			dh = createDataHolderForType(type);
		}
		return dh;
	}

	private <T> DataHolder<T> createDataHolderForType(
			Event.Type<DataEvent.DataEventHandler<T>> type) {
		DataHolder<T> dp = new DataHolder<T>();
		this.holderMap.put(type, dp);
		return dp;
	}

	/**
	 * Register an event type. Events of this type will be listened for and
	 * stored if the event has data
	 * 
	 * @param type
	 */
	public synchronized <T> void registerEventType(
			final Event.Type<DataEvent.DataEventHandler<T>> type) {

		// Keeps an existing holder, so cached data survives re-registration.
		if (!this.holderMap.containsKey(type)) {
			createDataHolderForType(type);
		}
		// Adds at most one handler per type, so repeated registration never stores or fires twice.
		if (!this.typeRegistrationMap.containsKey(type)) {
			// new registration!
			HandlerRegistration reg = this.eventBus.addHandler(type,
					new DataEvent.DataEventHandler<T>() {
						@SuppressWarnings("hiding")
						@Override
						public void onData(DataEvent<T> event) {
							// Failure kinds are ignored, so the cache keeps the last successful
							// value.
							if (event.getKind().isSuccess()) {
								// store new data
								setData(type, event.getData());
								// fire new event type
								if (!event.getKind().equals(
										DataEvent.ActionKind.AvailableSuccess)) {
									/**
									 * don't rebroadcast loops...
									 */
									DataEvent<T> copyOfEvent = event
											.createCopyWithKind(DataEvent.ActionKind.AvailableSuccess);
									// The copy returns to this handler as AvailableSuccess, which
									// stores the same data again and stops there.
									DataSink.this.eventBus
											.fireEvent(copyOfEvent);
								}
							}
						}
					});
			this.typeRegistrationMap.put(type, reg);
		}
	}

	private <T> void setData(final Event.Type<DataEvent.DataEventHandler<T>> type, T data) {
		DataHolder<T> dh = getDataHolder(type);
		dh.setData(data);
	}

	public synchronized <T> void unregisterEventType(
			final Event.Type<DataEvent.DataEventHandler<T>> type) {
		if (this.typeRegistrationMap.containsKey(type)) {
			HandlerRegistration reg = this.typeRegistrationMap.remove(type);
			// The holder and its data stay, so getDataForEventType still returns the last cached
			// value.
			reg.removeHandler();
		}
	}

}

package com.rentevio.core.shared;

/**
 * One logged event: a {@link ISonicPotentialEvent} at a point in time, with the key under which a
 * store files it.
 */
public interface ISonicEvent extends ISonicPotentialEvent {

	/** @return the time of the event in milliseconds since 1970 (UTC) */
	long getWhen();

	/** @return the storage key, null until a store has assigned one */
	String getKey();

	/**
	 * Set by the store that files the event; null keys sort before all others with the same time.
	 */
	void setKey(String key);

	/** @return the event as a JSON object text */
	String toJsonObject();

}

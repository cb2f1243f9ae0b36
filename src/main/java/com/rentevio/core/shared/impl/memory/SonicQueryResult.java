package com.rentevio.core.shared.impl.memory;

import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.query.ISonicQueryResult;

import java.util.Iterator;

/**
 * A query result over a lazy iterator; it can be iterated once.
 */
public class SonicQueryResult implements ISonicQueryResult {

	/**
	 * The same iterator is returned on every call, so a second loop sees no elements.
	 */
	private final Iterator<ISonicEvent> events;

	/**
	 * The iterator is kept, not copied; whatever supplies it may still advance it.
	 */
	public SonicQueryResult(final Iterator<ISonicEvent> events) {
		this.events = events;
	}

	@Override
	public Iterator<ISonicEvent> iterator() {
		return this.events;
	}

}

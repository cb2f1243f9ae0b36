package com.rentevio.core.shared.query;

import com.rentevio.core.shared.ISonicEvent;

/**
 * The events found by a query, in time order.
 */
public interface ISonicQueryResult extends Iterable<ISonicEvent> {
}

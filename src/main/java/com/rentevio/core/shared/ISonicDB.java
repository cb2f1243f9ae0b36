package com.rentevio.core.shared;

/**
 * A store of Sonic events.
 */
public interface ISonicDB {

	/** Store the event and hand it to the registered listeners. */
	void receiveEvent(ISonicEvent sonicEvent);

}

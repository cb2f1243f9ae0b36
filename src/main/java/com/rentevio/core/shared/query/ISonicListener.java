package com.rentevio.core.shared.query;

import com.rentevio.core.shared.ISonicEvent;

/**
 * Receives each event that arrives at a Sonic DB.
 */
public interface ISonicListener {

	/**
	 * Called once for each event the DB receives.
	 */
	void receiveEvent(ISonicEvent sonicEvent);

}

package com.rentevio.core.shared.rest;

/**
 * The Sonic REST API.
 */
public interface ISonicREST_API {

	/** The URL parameters the send API defines itself; other parameters are extension data. */
	String[] RESERVED_KEYS = { "subject", "when", "category", "action", "label", "value", "source",
			"uniqueid", "callback" };

}

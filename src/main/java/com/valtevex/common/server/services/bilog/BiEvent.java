package com.valtevex.common.server.services.bilog;

/**
 * A template to track known BI events. An event can be tracked in different
 * systems (as sonic events, in google analytics) and needs to be documented
 * inline.
 * 
 * 
 */
public class BiEvent {

	/**
	 * The category and action pair identifies the event; the ISO dates bound when that pair
	 * applies.
	 */
	String category;
	String action;

	/** date since the category+action combination is valid */
	String trackedSinceIsoDate;
	/** date since the category+action combination is no longer valid */
	String trackedUntilIsoDate;
	/** if this event replaces an existing event */
	BiEvent previousEvent;

	String documentation;
	String changeLog;

}

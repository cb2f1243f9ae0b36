package com.valtevex.common.shared;

/**
 * These keys should be used in
 * {@code AnalyticsUtils.trackEvent("bla",<key>, "foo", ...)}
 *
 */
public enum GALogKeysCommon {
	/**
	 * statistical info, things that are okay..
	 */
	stats,
	/**
	 * rare errors (?)
	 */
	warn,
	/**
	 * infos about as UX things happen, like DrDroid mouseovers etc.
	 */
	ux;
}

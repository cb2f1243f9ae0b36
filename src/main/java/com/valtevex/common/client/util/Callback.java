package com.valtevex.common.client.util;

/**
 * Told the outcome of an asynchronous action, e.g. of submitting a form.
 */
public interface Callback {

	/**
	 * Called when the action succeeds; whether exactly one of the two methods is called depends on
	 * the caller.
	 */
	void onSuccess();

	void onFailure();

}

/*
 * Single no-argument notification that an asynchronous piece of work has finished.
 */
package com.valtevex.common.client.commands;

public interface DoneCallback {

	void done();
	
}

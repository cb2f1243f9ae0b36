package com.valtevex.common.server.hooks;

/**
 * A {@link Runnable} used to initialise a thread.
 */
public interface IThreadInitialiser extends Runnable {

	// just a marker interface
}

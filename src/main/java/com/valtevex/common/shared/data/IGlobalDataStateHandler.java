package com.valtevex.common.shared.data;

/**
 * Handlers of the {@link GlobalDataState} can only read the state, not modify
 * it. These are receivers of the state of the local data as a whole, also
 * called just state.
 */
public interface IGlobalDataStateHandler {
	/**
	 * 
	 * @param event carries the global state to the handler.
	 */
	void onState(GlobalDataStateEvent event);
}

/*
 * Carries one GlobalDataState over a GWT event bus; dispatch passes the whole event to a handler's
 * onState, which reads the state back through getGlobalDataState.
 */
package com.valtevex.common.shared.data;

import com.google.web.bindery.event.shared.Event;

public class GlobalDataStateEvent extends Event<IGlobalDataStateHandler> {

	public static Type<IGlobalDataStateHandler> TYPE = new Type<IGlobalDataStateHandler>();

	@Override
	public com.google.web.bindery.event.shared.Event.Type<IGlobalDataStateHandler> getAssociatedType() {
		return GlobalDataStateEvent.TYPE;
	}

	/**
	 * The Booting default is always overwritten, since the only constructor assigns the given
	 * state, null included.
	 */
	private GlobalDataState dataState = GlobalDataState.getInitial();

	public GlobalDataStateEvent(GlobalDataState dataState) {
		this.dataState = dataState;
	}

	@Override
	protected void dispatch(IGlobalDataStateHandler handler) {
		handler.onState(this);
	}

	public GlobalDataState getGlobalDataState() {
		return this.dataState;
	}

}

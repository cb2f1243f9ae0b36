package com.valtevex.common.client.view.forms.locking.impl;

import com.valtevex.common.client.view.forms.locking.ILockable;
import com.google.gwt.user.client.ui.TextBoxBase;

/**
 * Makes a text box lockable; locking and unlocking are delegated to
 * {@link LockUtils}.
 */
public class H5Lockable<T extends TextBoxBase> implements ILockable {
	
	/**
	 * Textbox based form element
	 */
	protected T base;
	
	/**
	 * The text box is kept, not copied; locking acts on this same widget.
	 */
	public H5Lockable(final T base) {
		this.base = base;
	}
	
	/**
	 * make sure we are unlocked if reset is called
	 */
	@Override
	public void resetLockState() {
		// The default state is unlocked, so resetting means unlocking.
		unlock();
	}
	
	@Override
	public void unlock() {
		LockUtils.unlock(getTextBoxBase());
	}
	
	/**
	 * Lock the text box against editing.
	 */
	@Override
	public void lock() {
		LockUtils.lock(getTextBoxBase());
	}
	
	/**
	 * Subclasses reach the wrapped widget only through this getter.
	 */
	public T getTextBoxBase() {
		return this.base;
	}
	
	/**
	 * Resetting a lockable only resets its lock state; subclasses add their own reset steps after
	 * calling this.
	 */
	protected void reset() {
		resetLockState();
	}
	
	/**
	 * @return bit flags to sink. See {@link Element#sinkEvents(int)}
	 */
	protected int getEventsToSink() {
		// No events by default; subclasses OR their own flags onto this value.
		return 0;
	}
	
	/**
	 * Do some initialization of subclasses here
	 */
	protected void onLoad() {
		
	}
	
}

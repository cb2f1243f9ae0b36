package com.valtevex.common.client.view.forms.locking;

/**
 * Make a GWT {@link TextBox} {@link ILockable} by lock and unlock it.
 * 
 */
public interface ILockable {
	
	/**
	 * Lock the element against editing.
	 */
	void lock();
	
	/**
	 * Undo a previous lock so the element can be edited again.
	 */
	void unlock();
	
	/**
	 * Bring the lock state back to its default.
	 */
	void resetLockState();
	
}

package com.valtevex.common.client.view.forms.impl;

import com.valtevex.common.client.view.forms.IBelongsToHtml5Form;
import com.valtevex.common.client.view.forms.locking.ILockable;
import com.valtevex.common.client.view.forms.locking.impl.LockUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;

/**
 * The submit button of a {@link Html5FormPanel}: a click asks the form to submit. The form finds
 * it when loaded, locks it while submitting and disables it while an input is invalid.
 */
public class Html5SubmitButton extends Button implements IBelongsToHtml5Form, ILockable {

	/**
	 * Null until the form calls setForm; a click before that fails in onClick.
	 */
	private Html5FormPanel form;

	public Html5SubmitButton() {
		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				getForm().tryToSubmit(Html5SubmitButton.this);
			}
		});
	}

	@Override
	public void setForm(final Html5FormPanel formPanel) {
		this.form = formPanel;
	}

	@Override
	public Html5FormPanel getForm() {
		return this.form;
	}

	@Override
	public void lock() {
		LockUtils.lock(this);
	}

	@Override
	public void unlock() {
		LockUtils.unlock(this);
	}

	@Override
	public void resetLockState() {
		// Resetting a button simply unlocks it.
		unlock();
	}

}

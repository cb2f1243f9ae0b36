package com.valtevex.common.client.view.forms;

/**
 * Callbacks around submitting a form.
 */
public interface IFormSubmitEventHandler {
	
	/**
	 * This callback hook is invoked by the handler prior to actually submitting
	 * a form.
	 */
	void onJustBeforeFormSubmit();
	
	/**
	 * This callback hook is invoked by the handler after all triggered
	 * validators on all inputs widgets have successfully returned that they
	 * validate their corresponding inputs.
	 * 
	 * @see {@link #onJustBeforeFormSubmit()}
	 */
	void onFormSubmitSuccess();
	
	/**
	 * This callback hook is invoked by the handler after at least one triggered
	 * validators on an input widget has returned that it refutes the
	 * corresponding input validation.
	 * 
	 * @see {@link #onJustBeforeFormSubmit()}
	 */
	void onFormSubmitFailed();
	
}

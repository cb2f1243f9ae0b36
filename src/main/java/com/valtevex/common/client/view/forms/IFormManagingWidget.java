/*
 * Declares a single method that makes a widget submit its form.
 */
package com.valtevex.common.client.view.forms;

public interface IFormManagingWidget {
	
	void submitForm();
	
}

package com.valtevex.common.client.view.forms;

import com.valtevex.common.client.view.forms.impl.Html5FormPanel;

/**
 * A widget that belongs to a {@link Html5FormPanel}.
 */
public interface IBelongsToHtml5Form {
	
	/**
	 * Set the parent form object
	 * 
	 * @param formPanel
	 */
	void setForm(Html5FormPanel formPanel);
	
	/**
	 * Get the parent form object
	 * 
	 * @return the (validating) form object
	 */
	Html5FormPanel getForm();
	
}

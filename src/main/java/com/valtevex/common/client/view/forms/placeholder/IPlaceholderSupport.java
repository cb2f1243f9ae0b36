package com.valtevex.common.client.view.forms.placeholder;

/** Mark text widgets that support placeholders */
public interface IPlaceholderSupport {
	
	/**
	 * Treat the content of this form element simply as a string.
	 * 
	 * @return a text representation for this form element
	 */
	String getRawText();
	
	/**
	 * Write the text box content directly, bypassing any placeholder logic.
	 */
	void setRawText(String text);
	
}

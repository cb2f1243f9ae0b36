/*
 * GWT client bundle with one shared instance made by GWT.create; its css() accessor exposes the
 * style names from the common stylesheet.
 */
package com.valtevex.common.client.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface CommonResourceBundle extends ClientBundle {

	/**
	 * The global instance of this bundle
	 */
	public static final CommonResourceBundle INSTANCE = GWT.create(CommonResourceBundle.class);

	@Source("css/common.css")
	public Css css();

}

/*
 * CSS resource interface. Each method returns the class name GWT assigns to the matching rule in
 * the stylesheet bound through CommonResourceBundle.css(), so widgets refer to styles by method
 * instead of by literal class strings.
 */
package com.valtevex.common.client.view.resources;

import com.google.gwt.resources.client.CssResource;

public interface Css extends CssResource {

	String active();

	String alignTop();

	String btn();

	String btnGroup();

	String caret();

	String centered();

	String close();

	String corporateFont();

	String disabled();

	String dropdown();

	String dropdownMenu();

	String dropdownToggle();

	String faint();

	String forceVisible();

	String highlight();

	String hideElementForced();

	String hovered();

	String inline();

	String invalid();

	String locked();

	String open();

	String placeholder();

	String pullLeft();

	String pullRight();

	String rightAligned();

	String secondary();

	String showOnHover();

	String small();

	String takeSpace();

	String tooltip();

	String typeahead();

	String validationTooltip();

}

/*
 * Serializable read view of a person's name and email, plus two combined forms of them for
 * display.
 */
package com.valtevex.common.shared.user;

import java.io.Serializable;

import org.xydra.annotations.Template;

public interface INameEmail extends Serializable {

	@Template("Full name of user - raw")
	String getName();

	@Template("email address, unverified, unchecked, not HTML-safe - but lower-cased")
	String getEmail();

	@Template("real world name (or email if no name is given)")
	String getNameOrEmail();

	String getNameAndEmail();

}

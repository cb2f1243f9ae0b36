/*
 * Typed view over a user's writable object holding the primary email, an optional username and a
 * set of alternate emails. setEmail and setUsername first pass the old and the new value to an
 * IIdentificationIndex and only then store the new value. The index therefore sees the previous
 * value before it is overwritten, and an exception from the index leaves the stored value
 * unchanged.
 */
package com.valtevex.common.shared.user.wrapper;

import com.valtevex.common.shared.user.base.IIdentificationIndex;
import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;
import com.valtevex.common.shared.xydrautils.StringSetWrapper;
import com.valtevex.common.shared.xydrautils.field.FieldProperty;
import com.valtevex.common.shared.xydrautils.field.StringSetFieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import java.util.Set;

import org.xydra.annotations.Template;

public class IdentificationUser extends BasedOnXWritableObject implements IBasedOnXWritableObject {

	private static StringSetFieldProperty _alternateEmails = new StringSetFieldProperty("alternateEmails");

	public static FieldProperty<String> _email = new FieldProperty<String>("email", String.class);

	public static FieldProperty<String> _username = new FieldProperty<String>("username", String.class);

	private static final long serialVersionUID = 1L;

	public IdentificationUser(IBasedOnXWritableObject proto) {
		super(proto);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Set<String> getAlternateEmailAddresses() {
		// The raw cast turns off generic checking, so the element type of the returned set is not
		// verified here.
		return (Set) _alternateEmails.getValue(getXWritableObject());
	}

	public StringSetWrapper getAlternateEmails() {
		// TODO use me
		return null;
	}

	@Template("email address, unverified, unchecked, NOT html-sanitised, lower-cased")
	public String getEmail() {
		String mail = _email.getValue(getXObject());
		if (mail == null) {
			return null;
		}
		// The stored value keeps its original case. Only the returned copy is lower-cased, using
		// the default locale.
		return mail.toLowerCase();
	}

	public String getUsername() {
		String username = _username.getValue(getXObject());
		// Falls back to the lower-cased email, so the result is null only when both fields are
		// unset.
		return username == null ? getEmail() : username;
	}

	public void setEmail(String email, IIdentificationIndex index) throws IllegalArgumentException {
		// These asserts run only when assertions are enabled; otherwise a null email reaches the
		// index and the store.
		assert email != null;
		assert getId() != null;
		String currentEmail = _email.getValue(getXObject());
		index.indexEmail(getId(), currentEmail, email);
		_email.setValue(getActorId(), getXObject(), email);
	}

	public void setUsername(String username, IIdentificationIndex index) throws IllegalArgumentException {
		// An unset username reads as null here, not as the email, so the index gets the raw
		// previous value.
		String current = _username.getValue(getXObject());
		index.indexUsername(getId(), current, username);
		_username.setValue(getActorId(), getXWritableObject(), username);
	}

}

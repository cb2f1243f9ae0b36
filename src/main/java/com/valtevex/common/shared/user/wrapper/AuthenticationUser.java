/*
 * Typed view over a prototype's writable object that stores an auth token and a password as string
 * fields. Reads go through getXObject; writes go through getXWritableObject and are tagged with
 * the actor id, both supplied by BasedOnXWritableObject.
 */
package com.valtevex.common.shared.user.wrapper;

import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;
import com.valtevex.common.shared.xydrautils.field.FieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

public class AuthenticationUser extends BasedOnXWritableObject implements IBasedOnXWritableObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Static descriptors shared by all instances. The strings are the stored field names, so
	 * changing them makes the code address different fields than those already stored.
	 */
	private static FieldProperty<String> _authToken = new FieldProperty<String>("authToken", String.class);
	private static FieldProperty<String> _password = new FieldProperty<String>("password", String.class);

	public AuthenticationUser(IBasedOnXWritableObject proto) {
		super(proto);
	}

	/**
	 * Sets the auth token
	 * 
	 * @param authToken
	 */
	public void setAuthToken(String authToken) {
		_authToken.setValue(getActorId(), getXWritableObject(), authToken);
	}

	/**
	 * @return the stored auth token, or the id of the underlying object if none
	 *         is set
	 */
	public String getAuthToken() {
		String authToken = _authToken.getValue(getXObject());
		// Falls back to the object id, so a user without a stored token reports its own object id
		// as token.
		return authToken == null ? getXObject().getId().toString() : authToken;
	}

	public String getPassword() {
		return _password.getValue(getXObject());
	}

	public void setPassword(String password) {
		_password.setValue(getActorId(), getXWritableObject(), password);
	}

}

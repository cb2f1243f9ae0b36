package com.valtevex.common.shared.user.base;

import com.valtevex.common.shared.user.INameEmailUser;
import com.valtevex.common.shared.user.IViralUser;
import com.valtevex.common.shared.user.wrapper.IdentificationUser;
import com.valtevex.common.shared.user.wrapper.ViralUser;
import com.valtevex.common.shared.xydrautils.field.FieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;

/**
 * A user stored in one xydra object; the wrappers (IdentificationUser, ViralUser, ...) give the
 * typed views of its fields. The personal name is in the field "name".
 */
public class SharedBaseUser extends BasedOnXWritableObject implements INameEmailUser {

	private static final long serialVersionUID = 1L;

	/**
	 * The value stored under "name" must be a string value, else getName throws
	 * ClassCastException.
	 */
	private static final FieldProperty<String> _name = new FieldProperty<String>("name", String.class);

	/**
	 * @param userObject the object of the user, its id is the user id
	 * @param actorId who makes the changes through this user
	 */
	public SharedBaseUser(final XWritableObject userObject, final XId actorId) {
		super(userObject, actorId);
	}

	@Override
	public String getName() {
		return _name.getValue(getXObject());
	}

	/** @return the lower-cased email, or null */
	@Override
	public String getEmail() {
		// A new IdentificationUser wrapper is made on every call, and this object caches no email.
		return new IdentificationUser(this).getEmail();
	}

	@Override
	public String getNameOrEmail() {
		return NameEmailUtils.getNameOrEmail(getName(), getEmail());
	}

	@Override
	public String getNameAndEmail() {
		return NameEmailUtils.getNameAndEmail(getName(), getEmail());
	}

	public IViralUser asViralUser() {
		return new ViralUser(this);
	}

}

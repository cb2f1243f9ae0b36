/*
 * Typed view over a user's writable object holding personalisation settings, an account state and
 * a beta opt-in flag. Personalisation is stored as a compact string and converted through
 * Personalisation.fromString and toCompactString. The account state is stored as an enum field and
 * read back as adminCreated when absent. Each setter writes with the actor id of the
 * BasedOnXWritableObject base.
 */
package com.valtevex.common.shared.user.wrapper;

import com.valtevex.common.shared.user.AccountState;
import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;
import com.valtevex.common.shared.xydrautils.field.BooleanFieldProperty;
import com.valtevex.common.shared.xydrautils.field.EnumFieldProperty;
import com.valtevex.common.shared.xydrautils.field.FieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import de.dalsano.p13n.shared.Personalisation;

import org.xydra.annotations.Template;

public class CoreUser extends BasedOnXWritableObject implements IBasedOnXWritableObject {

	private static FieldProperty<String> _p13n = new FieldProperty<String>("p13n", String.class);

	/**
	 * The stored key is the literal string "acountState", and objects written so far carry their
	 * state under that exact key.
	 */
	private static EnumFieldProperty<AccountState> _accountState = new EnumFieldProperty<AccountState>("acountState",
			AccountState.class);
	/**
	 * The stored field name here includes the leading underscore.
	 */
	private static final BooleanFieldProperty _useBeta = new BooleanFieldProperty("_useBeta");

	private static final long serialVersionUID = 1L;

	public CoreUser(IBasedOnXWritableObject proto) {
		super(proto);
	}

	/* -------- personalisation stuff -------- */

	@Template("personalisation")
	public Personalisation getPersonalisation() {
		String compactString = _p13n.getValue(getXObject());
		return Personalisation.fromString(compactString);
	}

	public void setPersonalisation(Personalisation personalisation) {
		// A null personalisation throws NullPointerException at toCompactString, before anything
		// is written.
		_p13n.setValue(getActorId(), getXObject(), personalisation.toCompactString());
	}

	public AccountState getAccountState() {
		AccountState as = _accountState.getValue(getXObject());

		if (as == null) {
			// NOTE: default for users without a stored account state
			return AccountState.adminCreated;
		} else {
			return as;
		}

	}

	public boolean getUseBeta() {
		return _useBeta.getValue(getXObject());
	}

	public void setAccountState(AccountState accountState) {
		_accountState.setValue(getActorId(), getXObject(), accountState);
	}

	public void setUseBeta(boolean useBeta) {
		_useBeta.setValue(getActorId(), getXObject(), useBeta);

	}

}

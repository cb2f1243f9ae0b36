/*
 * Serializable name-and-email value that also carries an XId, with identity defined by that id
 * alone.
 */
package com.valtevex.common.shared.user.base;

import com.valtevex.common.shared.user.INameEmailUser;

import java.io.Serializable;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A {@link SimpleNameEmailUser} is a {@link SimpleNameEmail} with an XId
 */
public class SimpleNameEmailUser extends SimpleNameEmail implements INameEmailUser, Serializable {

	private static final Logger log = LoggerFactory.getLogger(SimpleNameEmailUser.class);

	private static final long serialVersionUID = -1395697742640364489L;

	private XId id;

	@SuppressWarnings("unused")
	private SimpleNameEmailUser() {
	}

	public SimpleNameEmailUser(XId id, String name, String email) {
		super(name, email);
		this.id = id;
	}

	@Override
	public boolean equals(Object other) {
		// Equality and hashCode depend only on the id, so users with the same id but different
		// names or emails are equal. Any INameEmailUser implementation can compare equal. hashCode
		// needs a non-null id.
		return other instanceof INameEmailUser && ((INameEmailUser) other).getId().equals(this.id);
	}

	@Override
	public XId getId() {
		return this.id;
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

}

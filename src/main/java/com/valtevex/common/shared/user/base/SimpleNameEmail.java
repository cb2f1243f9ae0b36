package com.valtevex.common.shared.user.base;

import com.valtevex.common.shared.user.INameEmail;

import java.io.Serializable;

/**
 * A name (may be null) and an email address.
 */
public class SimpleNameEmail implements INameEmail, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String email;

	/**
	 * No-arg constructor for serialization frameworks and subclasses only.
	 */
	protected SimpleNameEmail() {
	}

	/**
	 * Name and email are kept as given, with no lower-casing and no null check, unlike
	 * SharedBaseUser.getEmail.
	 */
	public SimpleNameEmail(final String name, final String email) {
		this.name = name;
		this.email = email;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getEmail() {
		return this.email;
	}

	@Override
	public String getNameOrEmail() {
		return NameEmailUtils.getNameOrEmail(this.name, this.email);
	}

	@Override
	public String getNameAndEmail() {
		return NameEmailUtils.getNameAndEmail(this.name, this.email);
	}

}

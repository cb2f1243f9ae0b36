package com.valtevex.common.server.user;

import com.valtevex.common.shared.user.AccountState;
import com.valtevex.common.shared.user.base.ISharedBaseUserService;
import com.valtevex.common.shared.user.base.SharedBaseUser;

import de.dalsano.p13n.shared.Personalisation;

import java.util.Iterator;

import org.xydra.base.XId;

/**
 * EmailIndex resolves an implementation of this from the Env configuration and declares that it
 * requires one.
 */
public interface IServerUserService extends ISharedBaseUserService {

	SharedBaseUser getUserByUsername(String username);

	/**
	 * @return the {@link SharedBaseUser} or null if not found
	 */
	SharedBaseUser getUserById(XId userId);

	/**
	 * @param email
	 *            to look up the user by
	 * @return the first matching {@link SharedBaseUser} or null if the email address is unknown
	 */
	SharedBaseUser getUserByEmail(String email);

	/**
	 * Create a new user with all additional information
	 * 
	 * @param id is the id for the dataset of this user
	 * @param createdTimestamp creation timestamp
	 * @param accountState state
	 * @param username user name
	 * @param email primary email
	 * @param name personal name
	 * @param personalisation initial data
	 * @return the new {@link SharedBaseUser}
	 */
	SharedBaseUser createUser(XId id, long createdTimestamp, AccountState accountState, String username, String email, String name, Personalisation personalisation);

	/**
	 * @see #createUser(XId, long, AccountState, String, String, String,
	 *      Personalisation)
	 */
	SharedBaseUser getUserById_orCreate(XId id, long createdTimestamp, AccountState accountState, String username, String email, String name, Personalisation personalisation);

	/**
	 * Convenience method
	 * 
	 * @param email
	 *            must not be null, but may be a pseudo mail address
	 * @param username may be null to keep it empty
	 * @param personalisation passed to newly created user objects
	 * @param accountState to set onto new user object
	 * @param name of new user, null to keep it unset
	 * @return an existing user matched by email or creates a new user with that
	 *         email and optionally the given username if it was not empty
	 */
	SharedBaseUser getUserByEmail_orCreate(String email, String username, Personalisation personalisation, AccountState accountState, String name);

	/**
	 * Walks the ids of all users. The email index rebuild and its check load each user by this id
	 * and read its email.
	 */
	Iterator<XId> userIdIterator();

}

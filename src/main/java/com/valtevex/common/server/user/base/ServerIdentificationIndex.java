/*
 * Keeps the email and username indexes of a user model in step when a user's email or username
 * changes. Each call builds a fresh index view over the shared model and rejects a new value that
 * is already indexed. It then removes the old key and maps the new one to the user.
 */
package com.valtevex.common.server.user.base;

import com.valtevex.common.server.user.index.EmailIndex;
import com.valtevex.common.server.user.index.UsernameIndex;
import com.valtevex.common.shared.user.base.IIdentificationIndex;

import de.dalsano.texthtml.text.EncTool;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.store.session.SessionModel;

/**
 * Administrate index information for users (username, email)
 * 
 */
public class ServerIdentificationIndex implements IIdentificationIndex {

	private static final Logger log = LoggerFactory.getLogger(ServerIdentificationIndex.class);

	public final static XId ACTOR = XX.toId("_ServerIdentificationIndex");

	private final SessionModel userModel;

	public ServerIdentificationIndex(SessionModel userModel) {
		this.userModel = userModel;
	}

	@Override
	public void indexEmail(XId userId, String oldEmail, String newEmail) {

		// An unchanged value is logged and ignored, which also keeps the duplicate check below
		// from rejecting the user's own current address.
		if (oldEmail != null && oldEmail.equals(newEmail)) {
			log.warn("NOP operation: Tried to set email '" + EncTool.htmlText(newEmail) + "' on user '" + userId + "' which it had already");
			return;
		}

		EmailIndex emailIndex = new EmailIndex(userModel);
		// A null new email skips the check, and any key already present is rejected whichever user
		// holds it.
		if (newEmail != null && emailIndex.containsEmail(newEmail)) {
			throw new IllegalArgumentException("Email address " + EncTool.htmlText(newEmail) + " is already used");
		}

		// batchUpdate deindexes the second array and indexes the third, so the old address is
		// removed before the new one is mapped to userId. A null value on either side becomes an
		// empty array, so nothing is done for that side.
		emailIndex.batchUpdate(userId, oldEmail == null ? new String[] {} : new String[] { oldEmail }, newEmail == null ? new String[] {} : new String[] { newEmail });
	}

	@Override
	public void indexUsername(XId userId, String oldUsername, String newUsername) {
		if (oldUsername != null && oldUsername.equals(newUsername)) {
			log.warn("NOP operation: Tried to set username '" + EncTool.htmlText(newUsername) + "' on user '" + userId + "' which it had already");
			return;
		}

		UsernameIndex usernameIndex = new UsernameIndex(userModel);
		if (usernameIndex.contains(newUsername)) {
			throw new IllegalArgumentException("Username " + EncTool.htmlText(newUsername) + " is already used");
		}
		usernameIndex.batchUpdate(userId, oldUsername == null ? new String[] {} : new String[] { oldUsername }, newUsername == null ? new String[] {} : new String[] { newUsername });
	}

	/**
	 * A new instance is returned on every call and nothing is cached, so the lock guards only the
	 * construction.
	 */
	public static synchronized ServerIdentificationIndex instance(SessionModel userModel) {
		return new ServerIdentificationIndex(userModel);
	}

}

/*
 * Maps normalized email addresses to user ids, stored in the index object "_index_email-user" of a
 * user model. Several public methods are plain aliases for the base class's contains, index and
 * deindex. Two static helpers walk every user from the configured IServerUserService: one clears
 * and refills the index, and the other checks that each user's email is present.
 */
package com.valtevex.common.server.user.index;

import com.valtevex.common.server.user.IServerUserService;
import com.valtevex.common.shared.mail.EmailUtils;
import com.valtevex.common.shared.user.base.SharedBaseUser;

import java.io.IOException;
import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.core.XX;
import org.xydra.core.index.impl.memory.IndexUtils;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.store.session.SessionModel;

/**
 * Allow indexing and query by email address
 * 
 */
@RequireConfInstance(IServerUserService.class)
public class EmailIndex extends StringIndex {

	private static final Logger log = LoggerFactory.getLogger(EmailIndex.class);

	private static final XId INDEX_OBJECT_ID = XX.toId("_index_email-user");

	public EmailIndex(SessionModel sessionModel) {
		super(sessionModel);
	}

	@Override
	public XId toIndexKey(String email) {
		assert email != null;
		// Normalizing first makes addresses that EmailUtils treats as equal share one key, so
		// containsEmail finds either form.
		String normalized = EmailUtils.normalizeEmail(email);
		return IndexUtils.stringToXId(normalized);
	}

	public boolean emailAddressIsUsed(String email) {
		return contains(email);
	}

	public void deindexEmail(String email) {
		deindex(email);
	}

	public void indexEmail(String email, XId userId) {
		index(email, userId);
	}

	public void releaseEmail(String email) {
		deindex(email);
	}

	/**
	 * Delegates to StringIndex.lookup, which asserts that the address is non-null and non-empty
	 * and yields the user id, or null if the address is not indexed.
	 */
	@Override
	public XId lookup(String email) {
		return super.lookup(email);
	}

	public boolean containsEmail(String email) {
		return contains(email);
	}

	@Override
	protected XId getIndexObjectId() {
		return INDEX_OBJECT_ID;
	}

	/**
	 * SLOW!
	 */
	public static void rebuildEmailIndex(SessionModel userModel) throws IOException {
		log.info("Rebuilding email index");
		// Precondition: the caller has already loaded the index object into the model.
		assert userModel.hasObject(INDEX_OBJECT_ID) : "indexObject must be loaded";

		EmailIndex emailIndex = new EmailIndex(userModel);
		// remove all
		emailIndex.clear();

		// The service is resolved through configuration, which matches the class-level
		// @RequireConfInstance annotation.
		IServerUserService userService = Env.get().conf().getResolver(IServerUserService.class).resolve();
		Iterator<org.xydra.base.XId> it = userService.userIdIterator();

		// now add every entry
		long indexed = 0;
		// Each user's email is indexed under that user's id; the counter is used only for the log
		// line.
		while (it.hasNext()) {
			XId xid = it.next();

			SharedBaseUser user = userService.getUserById(xid);
			String email = user.getEmail();
			emailIndex.indexEmail(email, xid);
			assert emailIndex.containsEmail(email);
			indexed++;
		}

		log.info("Indexed " + indexed + " user's email addresses");
		// The full consistency check runs only when assertions are enabled.
		assert assertEmailIndexIsCorrect(userModel);
	}

	/**
	 * 
	 * SLOW!
	 * 
	 * @param userModel
	 * @return true if index andd indexed object are consistent
	 * @throws IOException
	 */
	public static boolean assertEmailIndexIsCorrect(SessionModel userModel) throws IOException {
		assert userModel.hasObject(INDEX_OBJECT_ID);
		EmailIndex emailIndex = new EmailIndex(userModel);

		IServerUserService userService = Env.get().conf().getResolver(IServerUserService.class).resolve();
		Iterator<org.xydra.base.XId> it = userService.userIdIterator();
		// Checks one direction only: each user's email must exist as a key, while the id stored
		// under it and keys left from removed users are not checked. The first missing address is
		// logged and ends the check with false.
		while (it.hasNext()) {
			XId xid = it.next();

			SharedBaseUser user = userService.getUserById(xid);
			boolean indexed = emailIndex.containsEmail(user.getEmail());
			if (!indexed) {
				log.warn(user.getEmail() + " not indexed in email index <br/>");
				return false;
			}
		}
		return true;
	}

}

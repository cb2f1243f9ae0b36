/*
 * Checks that an email set through ServerIdentificationIndex is recorded so that EmailIndex
 * resolves it to its user. A second user asking for the same address gets
 * IllegalArgumentException, keeps no email, and leaves the entry pointing at the first user.
 * Everything runs in one writable session that is never closed, so every read sees that session's
 * own changes.
 */
package com.valtevex.common.server.user.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valtevex.common.server.session.MemorySessionPersistence;
import com.valtevex.common.server.session.ServerSession;
import com.valtevex.common.server.user.index.EmailIndex;
import com.valtevex.common.shared.user.base.SharedBaseUser;
import com.valtevex.common.shared.user.wrapper.IdentificationUser;

import org.junit.Test;
import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.store.session.SessionModel;

public class ServerIdentificationIndexTest {

	@Test
	public void secondUserCannotTakeAnEmailInUse() {
		XId actor = XX.toId("tester");
		ServerSession session = ServerSession.createSession(new MemorySessionPersistence(XX.toId("repo")), false, actor);
		SessionModel users = session.openModel(XX.toId("users"), false);
		// The index works on the same session model that the users are created in.
		ServerIdentificationIndex index = ServerIdentificationIndex.instance(users);

		IdentificationUser alice = new IdentificationUser(new SharedBaseUser(users.createObject(XX.toId("alice")), actor));
		alice.setEmail("alice@example.com", index);
		// A fresh EmailIndex built on the model finds the entry, so the mapping is held in the
		// model and not in the index object.
		assertEquals(XX.toId("alice"), new EmailIndex(users).lookup("alice@example.com"));

		IdentificationUser bob = new IdentificationUser(new SharedBaseUser(users.createObject(XX.toId("bob")), actor));
		try {
			bob.setEmail("alice@example.com", index);
			fail("an email in use must be rejected");
		} catch (IllegalArgumentException e) {
			// expected
		}
		// The rejection leaves nothing behind on bob.
		assertEquals(null, bob.getEmail());
		// The earlier owner is still found after the failed attempt.
		assertEquals(XX.toId("alice"), new EmailIndex(users).lookup("alice@example.com"));
	}

}

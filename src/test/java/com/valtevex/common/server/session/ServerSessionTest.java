/*
 * Tests ServerSession over MemorySessionPersistence. Changes made in a SessionModel reach the
 * persistence only when the session is closed, and closeAndIgnoreOpenChanges drops them. A later
 * session reads back what an earlier one wrote. A read-only session refuses a change, and a closed
 * session refuses to open a model; both raise IllegalStateException.
 */
package com.valtevex.common.server.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valtevex.common.shared.user.base.SharedBaseUser;
import com.valtevex.common.shared.user.wrapper.MetricUser;

import org.junit.Test;
import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.store.session.SessionModel;

public class ServerSessionTest {

	private final XId actor = XX.toId("tester");

	private final XId users = XX.toId("users");

	@Test
	public void changesAreWrittenOnCloseOnly() {
		MemorySessionPersistence persistence = new MemorySessionPersistence(XX.toId("repo"));

		// false gives a writable session; the read-only test passes true.
		ServerSession s1 = ServerSession.createSession(persistence, false, this.actor);
		SessionModel model = s1.openModel(this.users, false);
		new MetricUser(new SharedBaseUser(model.createObject(XX.toId("u1")), this.actor)).setSessionCount(3);
		model.createObject(XX.toId("u2"));
		s1.closeAndIgnoreOpenChanges();
		// The dropped changes never became commands, so the persistence never created the model
		// and its snapshot is null.
		assertNull(persistence.getModelSnapshot(model.getAddress()));

		// This time only u1, with a session count of 3, is created, and close writes it.
		ServerSession s2 = ServerSession.createSession(persistence, false, this.actor);
		new MetricUser(new SharedBaseUser(s2.openModel(this.users, false).createObject(XX.toId("u1")), this.actor))
				.setSessionCount(3);
		s2.close();

		ServerSession s3 = ServerSession.createSession(persistence, false, this.actor);
		SessionModel read = s3.openModel(this.users, false);
		// u2 existed only in s1, whose changes were dropped.
		assertFalse(read.hasObject(XX.toId("u2")));
		MetricUser u1 = new MetricUser(new SharedBaseUser(read.getObject(XX.toId("u1")), this.actor));
		assertEquals(3, u1.getSessionCount());
		// The increment lands on u1 just before u1 is removed in the same session, so after close
		// only the removal and the new u3 show in the persistence.
		u1.incrementSessionCount();
		read.removeObject(XX.toId("u1"));
		read.createObject(XX.toId("u3"));
		s3.close();
		// The snapshot is read straight from the persistence, so these checks see only what close
		// wrote.
		assertFalse(persistence.getModelSnapshot(read.getAddress()).hasObject(XX.toId("u1")));
		assertEquals(true, persistence.getModelSnapshot(read.getAddress()).hasObject(XX.toId("u3")));
	}

	@Test
	public void readOnlySessionRefusesChangesAndClosedSessionRefusesUse() {
		MemorySessionPersistence persistence = new MemorySessionPersistence(XX.toId("repo"));
		// true makes the session read-only.
		ServerSession session = ServerSession.createSession(persistence, true, this.actor);
		SessionModel model = session.openModel(this.users, false);
		try {
			model.createObject(XX.toId("u1"));
			fail("read-only session must refuse a new object");
		} catch (IllegalStateException e) {
			// expected
		}
		session.close();
		try {
			// The session was already closed, so opening a model must fail even though the model
			// was opened before.
			session.openModel(this.users, false);
			fail("closed session must refuse to open a model");
		} catch (IllegalStateException e) {
			// expected
		}
	}

}

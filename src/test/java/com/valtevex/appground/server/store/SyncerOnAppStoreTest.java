/*
 * Builds a server model, copies it with its revisions into a local MemoryModel, then changes both
 * sides: the local side adds fromClient and the server adds later. A Syncer over an
 * AppSecureXydraStore must then push the local change up and pull the server change down, after
 * which both sides are at the same revision.
 */
package com.valtevex.appground.server.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.server.session.MemorySessionPersistence;
import com.valtevex.common.shared.data.Syncer;

import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.XCopyUtils;
import org.xydra.core.XX;
import org.xydra.core.model.impl.memory.IMemoryModel;
import org.xydra.core.model.impl.memory.MemoryModel;
import org.xydra.env.Env;

public class SyncerOnAppStoreTest {

	private final StringBuilder outcome = new StringBuilder();

	@Test
	public void localChangeGoesUpAndServerChangeComesDown() {
		Env.get().conf().set(ConfParamsValtevexAppGround.ADMIN_PASSWORDHASH, "secret-hash");
		MemorySessionPersistence server = new MemorySessionPersistence(XX.toId("repo"));
		XAddress m1 = Base.toAddress(XX.toId("repo"), XX.toId("m1"), null, null);
		server.executeCommand(XX.toId("admin"),
				new MemoryAtomicCommand(ChangeType.ADD, m1, Base.resolveObject(m1, XX.toId("fromServer")), null, false));

		SimpleModel copy = new SimpleModel(m1);
		// The copy includes revisions, so the local model starts at the server's revision and the
		// sync can tell that the later server command is newer.
		XCopyUtils.copyDataAndRevisions(server.getModelSnapshot(m1), copy);
		// The local model acts as admin with the password hash set above.
		MemoryModel local = new MemoryModel(XX.toId("admin"), "secret-hash", copy);
		local.createObject(XX.toId("fromClient"));
		// This runs after the copy, so before the sync neither side holds the other's change.
		server.executeCommand(XX.toId("admin"),
				new MemoryAtomicCommand(ChangeType.ADD, m1, Base.resolveObject(m1, XX.toId("later")), null, false));

		new Syncer(local, new AppSecureXydraStore(server)).synchronize(new Syncer.SyncerCallback() {
			@Override
			public void onSuccessfulSync(IMemoryModel model, boolean hasChanged) {
				SyncerOnAppStoreTest.this.outcome.append("ok " + hasChanged);
			}

			@Override
			public void onFailedSync(XAddress modelAddress, Throwable reason) {
				SyncerOnAppStoreTest.this.outcome.append("failed " + reason);
			}
		});

		// Exactly "ok true" is expected: a failure, or a second callback, would change the string.
		assertEquals("ok true", this.outcome.toString());
		assertTrue(server.getModelSnapshot(m1).hasObject(XX.toId("fromClient")));
		assertTrue(local.hasObject(XX.toId("later")));
		// Equal revision numbers show that both sides ended at the same point in the history.
		assertEquals(server.getModelSnapshot(m1).getRevisionNumber(), local.getRevisionNumber());
	}

}

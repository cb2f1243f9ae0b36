/*
 * Checks that a Snapshotizer over an AppSecureXydraStore, backed by in-memory session persistence,
 * hands model snapshots to the configured admin and refuses other callers. Each callback appends
 * one string to calls, so a single list comparison checks both which callbacks fired and their
 * order.
 */
package com.valtevex.appground.server.store;

import static org.junit.Assert.assertEquals;

import com.valtevex.common.server.session.MemorySessionPersistence;
import com.valtevex.common.shared.data.Snapshotizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.core.XX;
import org.xydra.env.Env;

public class AppSecureXydraStoreTest {

	private final List<String> calls = new ArrayList<String>();

	private final Snapshotizer.SnapshotizerCallback callback = new Snapshotizer.SnapshotizerCallback() {

		@Override
		public void onSuccessfulSnapshot(XReadableModel snapshot) {
			// Records the model id and whether o1 exists, so the assertion also shows that the
			// snapshot carries the data.
			AppSecureXydraStoreTest.this.calls.add("ok " + snapshot.getId() + " " + snapshot.hasObject(XX.toId("o1")));
		}

		@Override
		public void onFailedSnapshot(XAddress modelAddress, Throwable exception) {
			AppSecureXydraStoreTest.this.calls.add("missing " + modelAddress.getModel());
		}

		@Override
		public void onFailedSnapshotizer(Throwable exception) {
			AppSecureXydraStoreTest.this.calls.add("refused");
		}
	};

	@Test
	public void adminGetsSnapshotsWrongPasswordIsRefused() {
		// The test later passes this same value as the password, so the admin calls succeed only
		// while the two strings match.
		Env.get().conf().set(ConfParamsValtevexAppGround.ADMIN_PASSWORDHASH, "secret-hash");
		MemorySessionPersistence persistence = new MemorySessionPersistence(XX.toId("repo"));
		XAddress m1 = Base.toAddress(XX.toId("repo"), XX.toId("m1"), null, null);
		// Only m1 gets an object; m2 stays an address with no model behind it.
		persistence.executeCommand(XX.toId("admin"),
				new MemoryAtomicCommand(ChangeType.ADD, m1, Base.resolveObject(m1, XX.toId("o1")), null, false));
		XAddress m2 = Base.toAddress(XX.toId("repo"), XX.toId("m2"), null, null);
		Snapshotizer snapshotizer = new Snapshotizer(new AppSecureXydraStore(persistence));

		// The actor is given as Admin, with a capital A, and still gets snapshots.
		snapshotizer.getModelSnapshots(XX.toId("Admin"), "secret-hash", this.callback, Arrays.asList(m1, m2));
		// Each model gets its own outcome: m1 succeeds with o1 present, and m2 goes to
		// onFailedSnapshot.
		assertEquals(Arrays.asList("ok m1 true", "missing m2"), this.calls);

		this.calls.clear();
		// Wrong password and unknown actor are each refused once as a whole, through
		// onFailedSnapshotizer, with no per-model callback.
		snapshotizer.getModelSnapshots(XX.toId("admin"), "wrong", this.callback, Arrays.asList(m1));
		snapshotizer.getModelSnapshots(XX.toId("someone"), "any", this.callback, Arrays.asList(m1));
		assertEquals(Arrays.asList("refused", "refused"), this.calls);
	}

}

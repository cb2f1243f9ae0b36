package com.valtevex.common.shared.user.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.shared.user.AccountState;
import com.valtevex.common.shared.user.base.SharedBaseUser;
import com.valtevex.common.shared.xydrautils.TaggedObject;

import de.dalsano.p13n.shared.time.MiniDateTime;

import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.XX;

public class UserWrappersTest {

	private final XId actor = XX.toId("tester");

	@Test
	public void wrappersReadAndWriteTypedFieldsOfOneUserObject() {
		SimpleModel model = new SimpleModel(Base.toAddress(XX.toId("repo"), XX.toId("users"), null, null));
		XWritableObject object = model.createObject(XX.toId("u1"));
		SharedBaseUser user = new SharedBaseUser(object, this.actor);

		// unset fields: defaults of the wrappers
		CoreUser core = new CoreUser(user);
		assertEquals(AccountState.adminCreated, core.getAccountState());
		assertFalse(core.getUseBeta());
		MetricUser metric = new MetricUser(user);
		assertEquals(0, metric.getSessionCount());
		assertNull(metric.getFirstVisitDate());
		assertEquals("u1", new AuthenticationUser(user).getAuthToken());

		core.setAccountState(AccountState.registered);
		core.setUseBeta(true);
		metric.incrementSessionCount();
		metric.incrementSessionCount();
		MiniDateTime visit = new MiniDateTime(1700000123456L);
		metric.setFirstVisitDate(visit);
		metric.setLastMailSent(42L);
		new ManagedUser(user).setSchemaVersion(7);
		new TaggedObject(user).addTag("vip");

		// a fresh set of wrappers over the same object sees the values
		SharedBaseUser again = new SharedBaseUser(object, this.actor);
		assertEquals(AccountState.registered, new CoreUser(again).getAccountState());
		assertTrue(new CoreUser(again).getUseBeta());
		assertEquals(2, new MetricUser(again).getSessionCount());
		assertEquals(visit.toString(), new MetricUser(again).getFirstVisitDate().toString());
		// first mail falls back to the last one and is stored
		assertEquals(42L, new MetricUser(again).getFirstMailSent());
		assertEquals(42L, MetricUser._firstMailSent.getValue(object).longValue());
		assertEquals(7, new ManagedUser(again).getSchemaVersion());
		assertTrue(new TaggedObject(again).hasTag("vip"));
		new TaggedObject(again).removeTag("vip");
		assertTrue(new TaggedObject(user).getTags().isEmpty());
	}

}

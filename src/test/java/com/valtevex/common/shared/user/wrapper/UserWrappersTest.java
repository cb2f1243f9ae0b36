/*
 * Several wrappers, CoreUser, MetricUser and TaggedObject, each over a SharedBaseUser, write typed
 * fields into one plain in-memory object. A fresh SharedBaseUser over the same object reads every
 * value back, which shows the values live in the object and not in the wrappers. The test also
 * covers MetricUser's fallback for the first mail and tag removal across wrapper instances.
 */
package com.valtevex.common.shared.user.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.shared.user.base.SharedBaseUser;
import com.valtevex.common.shared.xydrautils.TaggedObject;

import de.dalsano.p13n.shared.Personalisation;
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
		// A bare SimpleModel with no session or persistence, so every write goes straight into the
		// object.
		SimpleModel model = new SimpleModel(Base.toAddress(XX.toId("repo"), XX.toId("users"), null, null));
		XWritableObject object = model.createObject(XX.toId("u1"));
		SharedBaseUser user = new SharedBaseUser(object, this.actor);
		new CoreUser(user).setPersonalisation(Personalisation.EN_US__SAN_FRANCISCO);
		MetricUser metric = new MetricUser(user);
		metric.setLastMailSent(42L);
		// A fixed millisecond value, so the date read back can be compared with the one set.
		MiniDateTime visit = new MiniDateTime(1700000123456L);
		metric.setFirstVisitDate(visit);
		new TaggedObject(user).addTag("vip");

		// a fresh set of wrappers over the same object sees the values
		SharedBaseUser again = new SharedBaseUser(object, this.actor);
		// the personalisation is stored as its compact string
		assertEquals("en_US:-7", new CoreUser(again).getPersonalisation().toCompactString());
		assertEquals(visit.toString(), new MetricUser(again).getFirstVisitDate().toString());
		// first mail falls back to the last one and is stored
		assertEquals(42L, new MetricUser(again).getFirstMailSent());
		// Reads the raw field through its static descriptor, bypassing the wrapper, to prove that
		// the getter above wrote 42 into the object and did not only compute it.
		assertEquals(42L, MetricUser._firstMailSent.getValue(object).longValue());
		assertTrue(new TaggedObject(again).hasTag("vip"));
		new TaggedObject(again).removeTag("vip");
		// The tag was removed through the wrappers over again and is found gone through user,
		// since both wrap the same object.
		assertTrue(new TaggedObject(user).getTags().isEmpty());
	}

}

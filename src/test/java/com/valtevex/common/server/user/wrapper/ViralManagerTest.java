package com.valtevex.common.server.user.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valtevex.common.server.ConfParamsValtevexCommonServer;

import org.junit.After;
import org.junit.Test;
import org.xydra.base.XId;
import org.xydra.env.Env;

/**
 * The short user ids that {@link ViralManager} derives from emails.
 */
public class ViralManagerTest {

	@After
	public void unsetSalt() {
		Env.get().conf().set(ConfParamsValtevexCommonServer.shortIdSalt, null);
	}

	@Test
	public void aSaltSetForTheDeploymentChangesTheIdsOfEmails() {
		// without the setting, the ids already derived from emails stay the same
		XId builtIn = ViralManager.createShortId("anna@example.com");
		assertEquals("s647bbde04", builtIn.toString());

		Env.get().conf().set(ConfParamsValtevexCommonServer.shortIdSalt, "a-secret-of-this-deployment");
		XId salted = ViralManager.createShortId("anna@example.com");
		assertNotEquals(builtIn, salted);
		assertEquals(salted, ViralManager.createShortId("anna@example.com"));
	}

}

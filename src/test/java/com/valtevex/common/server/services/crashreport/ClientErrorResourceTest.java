package com.valtevex.common.server.services.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.ISonicPotentialEvent.FilterProperty;
import com.rentevio.core.shared.query.BuiltinKeyValueConstraint;
import com.rentevio.core.shared.query.SonicQuery;
import com.rentevio.core.shared.query.TimeConstraint;
import com.rentevio.gaeserver.impl.GaeSonicDB;
import com.valtevex.common.server.gae.GaeWebAppFixture;
import com.valtevex.common.shared.mail.Mail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.env.Env;
import org.xydra.xgae.gaeutils.GaeTestfixer;

/**
 * A client error report over HTTP, posted to the App Engine web app ({@link GaeWebAppFixture}) as the
 * GWT client does, becomes a Sonic event (App Engine local datastore) and a mail to the admins.
 */
public class ClientErrorResourceTest {

	/** Mail service of the test: keeps the mails */
	static final List<Mail> mails = new ArrayList<Mail>();

	/**
	 * Runs once before all tests of the class.
	 */
	@BeforeClass
	public static void replaceTheMailService() throws IOException {
		// after the start, which registers the App Engine mail service
		GaeWebAppFixture.uri();
		// Replaces the mail service for the whole web app: mails are only collected, never sent.
		Env.get().conf().setInstance(ISendErrorMailService.class, new ISendErrorMailService() {
			@Override
			public Mail createMailToAdmins(final String source, final String subjectItem) {
				// The subject is "[source] item", e.g. "[ClientError] JS error #<hash>", as
				// asserted below.
				Mail mail = new Mail();
				mail.subject = "[" + source + "] " + subjectItem;
				return mail;
			}

			@Override
			public void sendMail(final Mail mail, final boolean async, final boolean throwOnError) {
				// The list is static and never cleared, so the test reads its last entry.
				mails.add(mail);
			}
		});
	}

	@Test
	public void reportedClientErrorIsStoredAsSonicEventAndMailed() throws IOException {
		long start = System.currentTimeMillis();
		// A form-encoded body. "%3A" and "+" decode to ":" and a space, giving the message
		// "TypeError: x is undefined" checked below.
		String res = GaeWebAppFixture.post("/clientError/1234", "msg=TypeError%3A+x+is+undefined&line=42");
		assertTrue(res, res.startsWith("200 Logged error "));
		// What follows the prefix is the error hash. It must match both the event data and the
		// mail subject.
		String hash = res.substring("200 Logged error ".length());

		// Needed before the datastore query on this test thread.
		GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
		// Window from before the post until now, category "error" only. Events from outside this
		// request's period are not found.
		Iterator<ISonicEvent> it = GaeSonicDB.INSTANCE.query(SonicQuery.build(TimeConstraint.fromTo(start, System.currentTimeMillis()))
				.where(BuiltinKeyValueConstraint.keyValue(FilterProperty.Category, "error")).done()).iterator();
		// Throws NoSuchElementException if no event was stored.
		ISonicEvent se = it.next();
		assertEquals("client", se.getAction());
		assertEquals("TypeError: x is undefined", se.getExtensionData().get("error.msg"));
		assertEquals(hash, se.getExtensionData().get("i-error.hash"));
		assertEquals("[ClientError] JS error #" + hash, mails.get(mails.size() - 1).subject);
	}

}

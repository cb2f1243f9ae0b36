package com.valtevex.common.server.services.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentevio.core.shared.ISonicDB;
import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.ISonicPotentialEvent.FilterProperty;
import com.rentevio.core.shared.query.BuiltinKeyValueConstraint;
import com.rentevio.core.shared.query.SonicQuery;
import com.rentevio.core.shared.query.TimeConstraint;
import com.rentevio.gaeserver.impl.GaeSonicDB;
import com.valtevex.common.server.DynamicContentBase;
import com.valtevex.common.shared.mail.Mail;
import com.valtevex.common.shared.services.ICrashReportUserDb;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.jetty.DesktopJetty;
import org.xydra.restless.Restless;
import org.xydra.store.XydraRuntime;
import org.xydra.store.impl.gae.GaePlatformRuntime;
import org.xydra.xgae.gaeutils.GaeTestfixer;

/**
 * A client error report over HTTP becomes a Sonic event (App Engine local datastore) and a mail to
 * the admins.
 */
public class ClientErrorResourceTest {

	public static class App {
		public static void restless(final Restless restless, final String prefix) {
			// as in DynamicContentApp: each request starts the xydra runtime (on App Engine)
			DynamicContentBase.forwardWebRequestsToXydra(restless);
			ClientErrorResource.restless(restless, prefix);
		}
	}

	/** Mail service of the test: keeps the mails */
	static final List<Mail> mails = new ArrayList<Mail>();

	private static DesktopJetty jetty;
	private static URI uri;

	@BeforeClass
	public static void startJetty() throws IOException {
		IConfig conf = Env.get().conf();
		XydraRuntime.setPlatformRuntime(new GaePlatformRuntime());
		conf.setInstance(ISonicDB.class, GaeSonicDB.INSTANCE);
		conf.setInstance(ICrashReportUserDb.class, new CrashReportUserDb());
		conf.setInstance(ISendErrorMailService.class, new ISendErrorMailService() {
			@Override
			public Mail createMailToAdmins(final String source, final String subjectItem) {
				Mail mail = new Mail();
				mail.subject = "[" + source + "] " + subjectItem;
				return mail;
			}

			@Override
			public void sendMail(final Mail mail, final boolean async, final boolean throwOnError) {
				mails.add(mail);
			}
		});
		Path docRoot = Files.createTempDirectory("clienterror");
		Files.createDirectories(docRoot.resolve("WEB-INF"));
		Files.write(docRoot.resolve("WEB-INF/web.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">\n"
				+ "  <servlet><servlet-name>r</servlet-name><servlet-class>org.xydra.restless.Restless</servlet-class>\n"
				+ "    <init-param><param-name>app</param-name><param-value>" + App.class.getName() + "</param-value></init-param>\n"
				+ "    <load-on-startup>1</load-on-startup></servlet>\n"
				+ "  <servlet-mapping><servlet-name>r</servlet-name><url-pattern>/*</url-pattern></servlet-mapping>\n"
				+ "</web-app>\n").getBytes(StandardCharsets.UTF_8));
		conf.set("jetty-port", 0);
		conf.set("jetty-docroot", docRoot.toString());
		jetty = new DesktopJetty();
		jetty.configureFromConf(conf);
		uri = jetty.startServer();
	}

	@AfterClass
	public static void stopJetty() {
		jetty.stopServer();
	}

	@Test
	public void reportedClientErrorIsStoredAsSonicEventAndMailed() throws IOException {
		long start = System.currentTimeMillis();
		HttpURLConnection c = (HttpURLConnection) uri.resolve("/clientError/1234/").toURL().openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try(OutputStream out = c.getOutputStream()) {
			out.write("msg=TypeError%3A+x+is+undefined&line=42".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		String hash = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).substring("Logged error ".length());

		GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
		Iterator<ISonicEvent> it = GaeSonicDB.INSTANCE.query(SonicQuery.build(TimeConstraint.fromTo(start, System.currentTimeMillis()))
				.where(BuiltinKeyValueConstraint.keyValue(FilterProperty.Category, "error")).done()).iterator();
		ISonicEvent se = it.next();
		assertEquals("client", se.getAction());
		assertEquals("TypeError: x is undefined", se.getExtensionData().get("error.msg"));
		assertEquals(hash, se.getExtensionData().get("i-error.hash"));
		assertEquals("[ClientError] JS error #" + hash, mails.get(mails.size() - 1).subject);
	}

}

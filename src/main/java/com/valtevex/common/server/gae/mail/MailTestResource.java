/*
 * Admin test tool for outgoing mail. A GET on prefix "/send/mail" shows a form. The POST to the
 * same path builds a Mail from the seven form fields. In production it sends the mail straight
 * through JavaMail; elsewhere it only simulates sending. It then records the send time and
 * redirects back to the form.
 */
package com.valtevex.common.server.gae.mail;

import com.valtevex.common.shared.mail.Mail;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xydra.base.Base;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.HtmlUtils;
import org.xydra.restless.utils.ServletUtils;
import org.xydra.restless.utils.SharedHtmlUtils;
import org.xydra.xgae.gaeutils.AboutAppEngine;

public class MailTestResource {

	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/send/mail", "GET", MailTestResource.class, "sendMailForm", true);
		// All seven parameters default to the empty string when absent.
		restless.addMethod(prefix + "/send/mail", "POST", MailTestResource.class, "sendMail", true, new RestlessParameter(
		        "toName", ""), new RestlessParameter("toMail", ""), new RestlessParameter("fromName", ""),
		        new RestlessParameter("fromMail", ""), new RestlessParameter("subject", ""), new RestlessParameter(
		                "bodyPlain", ""), new RestlessParameter("bodyHtml", ""));
	}

	/**
	 * One static value shared by all requests and threads. It holds epoch milliseconds and stays 0
	 * until the first send.
	 */
	private static long LAST_MAIL_SENT = 0;

	/**
	 * machine: host:port/admin/send/mail
	 * 
	 * @param res
	 * @throws IOException
	 */
	public static void sendMailForm(HttpServletResponse res) throws IOException {
		ServletUtils.headers(res, "text/html");
		Writer w = HtmlUtils.startHtmlPage(res, "Send a mail via the AppEngine Javax.mail API");

		w.write("<h2>Send a test mail via AppEngine/javax.mail</h2>");
		// The time is printed as raw milliseconds, and 0 means no mail has been sent since the
		// class was loaded.
		w.write("Last mail sent: " + LAST_MAIL_SENT + " - go BACK to send a similar mail again<br />");

		// The form posts to the fixed path "/admin/send/mail", not to the prefix passed to
		// restless.
		w.write(SharedHtmlUtils.form(SharedHtmlUtils.METHOD.POST, "/admin/send/mail").withInputText("toName", "CanBeEmpty")
		        .withInputText("toMail", "bob@example.com").withInputText("fromName", "CanBeEmpty")
		        .withInputText("fromMail", "x@company.example").withInputText("subject", "TestSubject")
		        .withInputTextArea("bodyPlain", "MailText plain", 80, 20)
		        .withInputTextArea("bodyHtml", "MailText html -- leave empty for no HTML part", 80, 20)
		        .withInputSubmit("Send").toString());

		HtmlUtils.endHtmlPage(w);

	}

	/**
	 * 
	 * @param toName
	 * @param toMail
	 * @param fromName
	 * @param fromMail
	 * @param subject
	 * @param bodyPlain
	 * @param bodyHtml
	 * @param res
	 * @throws IOException
	 */
	public static void sendMail(String toName, String toMail, String fromName, String fromMail, String subject, String bodyPlain,
	        String bodyHtml, HttpServletResponse res) throws IOException {

		Mail mail = new Mail();
		mail.recipientName = toName;
		mail.recipientMailAddress = toMail;
		// Every test mail carries the same fixed recipient user id.
		mail.recipientUserId = Base.toId("_sendTestMail");
		mail.senderName = fromName;
		mail.senderMailAddress = fromMail;
		mail.subject = subject;
		mail.messageTextPlain = bodyPlain;
		mail.messageTextHtml = bodyHtml;

		// In production the mail skips the task queue and is sent within this request.
		if(AboutAppEngine.inProduction()) {
			// send the mail out directly via javax.mail
			GaeMailUtils.instance().sendEmailViaJavaMail(mail);
		} else {
			ServerMailUtils.simulateSendEmail(mail);
		}

		// The time is stored only if the send above returned without throwing.
		LAST_MAIL_SENT = TimeProvider.getCurrentTimeInMillis();

		// Redirecting after the POST means reloading the page shows the form again and does not
		// resend the mail.
		res.sendRedirect("/admin/send/mail");
	}

}

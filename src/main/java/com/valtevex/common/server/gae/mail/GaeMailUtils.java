package com.valtevex.common.server.gae.mail;

import com.valtevex.common.server.services.crashreport.ISendErrorMailService;
import com.valtevex.common.server.util.ExceptionUtils;
import com.valtevex.common.shared.mail.Mail;
import com.google.appengine.api.taskqueue.Queue;
import com.google.appengine.api.taskqueue.QueueFactory;
import com.google.appengine.api.taskqueue.TaskOptions;
import com.google.apphosting.api.ApiProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.xgae.gaeutils.AboutAppEngine;
import org.xydra.xgae.gaeutils.GaeConstants;

/**
 * Sends mail on App Engine, either queued through the task queue or directly via javax.mail.
 * Outside production it only simulates sending.
 */
public class GaeMailUtils extends ServerMailUtils implements ISendErrorMailService {

	private static Logger log = LoggerFactory.getLogger(GaeMailUtils.class);

	private static GaeMailUtils INSTANCE = null;

	public static final String MAIL_QUEUE_NAME = "mail";

	/**
	 * Lazily created singleton; synchronized so concurrent first calls get the same instance.
	 */
	public static synchronized GaeMailUtils instance() {
		if(INSTANCE == null) {
			INSTANCE = new GaeMailUtils();
		}
		return INSTANCE;
	}

	@Override
	public Mail createMailToAdmins(String tag, String subject) {
		String appEngineId = AboutAppEngine.getApplicationId();
		Mail mail = new Mail();
		mail.recipientMailAddress = "team@company.example";
		mail.recipientName = "Ops Team";
		mail.senderMailAddress = "admin@company.example";
		mail.senderName = "Admin " + appEngineId;
		mail.subject = "[" + tag + "] " + subject;
		return mail;
	}


	/**
	 * Send the mail out via the Google Task Queue. Addresses must be absolute
	 * (i.e. in local version, start with the appengine application id).
	 * 
	 * Addresses must belong to an admin if you are using the local development
	 * environment
	 * 
	 * @param mail
	 *            an instance of {@link Mail}
	 * 
	 * 
	 */
	public void putMailInTaskQueue(Mail mail) {
		// The mail is Java-serialised, so the /admin/sendmail worker must deserialise the same
		// Mail class.
		Queue queue = QueueFactory.getQueue(MAIL_QUEUE_NAME);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(mail);
			oos.flush();
			oos.close();

			byte[] bytes = baos.toByteArray();
			baos.close();

			// Payloads at or above the task size limit cannot be enqueued, so they are sent
			// synchronously in this request.
			if(bytes.length >= GaeConstants.MAX_GAE_TASk_PAYLOAD_SIZE) {
				// would not work to send via enqueue - sent via javamail
				// instead
				log.warn("Enqueuing mail with " + bytes.length + " bytes. "
						+ "This would not work so we send it now GA?category=warn&action=sendLargeMail");
				sendEmailViaJavaMail(mail);
			} else {
				// make the task request
				TaskOptions options = TaskOptions.Builder.withUrl("/admin/sendmail").payload(bytes, "x-objectstream");
				// remember that this url does not have SecurityConstraints -
				// we are already beyond them
				queue.add(options);
			}

		} catch(IOException e) {
			// Serialisation failure is rethrown unchecked, and nothing is queued.
			log.error("Could not enqueue", e);
			throw new RuntimeException(e);
		}
	}

	public void sendEmailViaJavaMail(Mail mail) throws UnsupportedEncodingException {
		log.info("Sending mail via SMTP to " + mail.recipientMailAddress);

		/**
		 * This directly delegates sending the mail to the
		 * HttpServletRequestProcessor of the current request or task queue task
		 */
		if(!mail.hasMinimalData()) {
			// Incomplete mail is rejected before any session work; callers get
			// IllegalArgumentException.
			log.error("Email to " + mail.recipientMailAddress + " is not complete, did not send");
			throw new IllegalArgumentException("Mail is not complete");
		}

		Properties props = new Properties();
		Session session = Session.getDefaultInstance(props, null);

		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(toInternetAddress(mail.senderMailAddress, mail.senderName));
			msg.addRecipient(Message.RecipientType.TO,
					toInternetAddress(mail.recipientMailAddress, mail.recipientName));
			if(mail.bccMailAddress != null) {
				msg.addRecipient(Message.RecipientType.BCC, toInternetAddress(mail.bccMailAddress, null));
			}
			msg.setSubject(mail.subject, "utf-8");

			// The hybrid body is one multipart with the plain part first and the HTML part second.
			if(mail.hasHybridBody()) {
				MimeMultipart mp = new MimeMultipart();

				MimeBodyPart textPart = new MimeBodyPart();
				textPart.setText(mail.messageTextPlain, "utf-8", "plain");
				textPart.setDisposition("inline");
				mp.addBodyPart(textPart);

				MimeBodyPart htmlPart = new MimeBodyPart();
				htmlPart.setContent(mail.messageTextHtml, "text/html; charset=utf-8");
				// this getContentType() call is required to actually set the
				// content type to 'text/html; charset=utf-8'!
				htmlPart.addHeader("Content-Type", "text/html; charset=utf-8");
				if(!htmlPart.getContentType().equals("text/html; charset=utf-8")) {
					log.warn("Content-Type of htmlPart changed to '" + htmlPart.getContentType() + "'");
				}
				mp.addBodyPart(htmlPart);

				msg.setContent(mp);
			} else {
				if(mail.hasTextHtmlBody()) {
					msg.setText(mail.messageTextHtml, "utf-8", "html");
				} else {
					// Otherwise a plain body is required; the assert checks this only when
					// assertions are enabled.
					assert mail.hasTextPlainBody();
					msg.setText(mail.messageTextPlain, "utf-8", "plain");
				}
			}

			// Updates the derived headers from the content before sending.
			msg.saveChanges();

			try {
				Transport.send(msg);
			} catch(ApiProxy.CallNotFoundException e) {
				// this only occurs in junit-local tests
				throw new AssertionError(e);
			} catch(ApiProxy.OverQuotaException e) {
				// no successful send ---> Send email anyways -- or give up :
				log.error("Email quota problem GA?category=error&action=mailOverQuota", e);
				// Over quota, an alert goes to the admins. The subject check stops recursion when
				// the alert itself hits the quota.
				Mail adminMail = createMailToAdmins("Danger", "Mail quota empty");
				if(!adminMail.subject.equals(mail.subject)) {
					adminMail.messageTextHtml = ExceptionUtils.toHtmlStringWithStacktrace(e);
					sendEmailViaJavaMail(adminMail);
				}
			} catch(SendFailedException e) {
				// Send failures are logged and swallowed, so the caller sees a normal return.
				log.warn("Failed to send email from " + mail.senderMailAddress + " to " + mail.recipientMailAddress, e);
				// User probably gave us a bad email address, cannot do anything
				// sensible
			} catch(MessagingException e) {
				// Weird
				log.error("Weird error when sending mail", e);
			}
		} catch(AddressException e) {
			// Email addresses where not RFC822 compliant; should not change
			log.error("AddressException", e);
			// Address and other messaging errors while building the message are rethrown
			// unchecked, unlike errors from Transport.send.
			throw new RuntimeException("For mail from " + mail.senderMailAddress + " to " + mail.recipientMailAddress, e);
		} catch(MessagingException e) {
			// Weird
			log.error("MessagingException", e);
			throw new RuntimeException("For mail from " + mail.senderMailAddress + " to " + mail.recipientMailAddress, e);
		}
	}

	@Override
	public void sendMail(Mail mail, boolean viaTaskQueue, boolean userMail) {
		// Mail to users must not contain "${", checked only when assertions are enabled.
		assert !userMail || !mail.containsDollarOpenCurlyBrace();
		log.info("Sending mail to " + mail.recipientMailAddress + ": " + mail.subject);
		// Only production sends for real, after clearing debugMsg; elsewhere the mail is
		// simulated.
		if(AboutAppEngine.inProduction()) {
			mail.debugMsg = null;
			sendMailOnGae(mail, viaTaskQueue);
		} else {
			simulateSendEmail(mail);
		}
	}

	public static final XId ACTOR_MAILSYSTEM = XX.toId("_mailSystem");

	private void sendMailOnGae(Mail mail, boolean viaTaskQueue) {
		if(viaTaskQueue) {
			putMailInTaskQueue(mail);
		} else {
			try {
				// Encoding errors on direct sending are only logged, not passed to the caller.
				sendEmailViaJavaMail(mail);
			} catch(UnsupportedEncodingException e) {
				log.error("Error sending mail", e);
			}
		}
	}


}

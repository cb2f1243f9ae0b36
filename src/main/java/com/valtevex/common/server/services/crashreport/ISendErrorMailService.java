package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.shared.mail.Mail;

/**
 * Two-step use: createMailToAdmins returns a mail without content. Callers fill messageTextHtml,
 * then pass the mail to sendMail. Both callers shown send async with throwOnError false.
 */
public interface ISendErrorMailService {

	/**
	 * If you configure a 'worker' module, use the scheduler. Else you can
	 * directly call {@link #sendMail(Mail, boolean, boolean)} afterwards.
	 * 
	 * @param source
	 *            module (subsystem, e.g. CrashReport, ClientError...)
	 * @param subjectItem
	 *            more detailed info that goes into the email's subject tag
	 * @return a {@link Mail} to occurrence from address and all configured
	 *         admins (for the current instance) as details. The content is
	 *         missing.
	 */
	public Mail createMailToAdmins(String source, String subjectItem);

	/**
	 * Sends a mail to the configured recipients.
	 * 
	 * @param mail
	 *            that has been created with
	 *            {@link #createMailToAdmins(String, String)}
	 * @param async
	 *            should the mail sending happen in a new thread? If true,
	 *            should ignore {@param throwOnError} if the exception was in
	 *            the just triggered thread
	 * @param throwOnError
	 *            true if the caller expects an exception. If 'async' is given
	 *            and the exception would be thrown in a new thread, the
	 *            exceptions is only mailed but will not be thrown, too.
	 */
	void sendMail(Mail mail, boolean async, boolean throwOnError);

}

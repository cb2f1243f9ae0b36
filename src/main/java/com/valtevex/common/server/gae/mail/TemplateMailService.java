/*
 * Renders Velocity mail templates and turns the output into a Mail object. A caller passes either
 * a user, which is unpacked into recipient fields, or a personalisation, which resolveTemplate
 * uses to pick the template file. Either way, the last computeMail overload renders the template
 * and reads the context's "templ" object for subject, sender and bcc, while setMailtexts splits
 * the rendered text into plain and HTML bodies. All rendering goes through one VelocityManager
 * kept in a static field and created on first use, and sendEmailToUser sends a finished mail and
 * stamps the user's mail times.
 */
package com.valtevex.common.server.gae.mail;

import com.valtevex.common.shared.mail.IMailUser;
import com.valtevex.common.shared.mail.Mail;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.velocity.AbstractVelocitySupport;
import de.dalsano.velocity.DataFromTemplate;
import de.dalsano.velocity.IVelocitySupport;
import de.dalsano.velocity.VelocityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Computes mails from velocity templates. The template output is split into a
 * text/plain and a text/html part; subject, sender and bcc are read from the
 * 'templ' context object.
 */
public class TemplateMailService {
	
	private static final Logger log = LoggerFactory.getLogger(TemplateMailService.class);
	
	/**
	 * A line holding this marker is checked for being a part header, and a line that holds it but
	 * ends in neither header below stays ordinary content.
	 */
	private static final String START_CONTENTPART = "----";
	private static final String START_TEXTHTML = "----text/html";
	private static final String START_TEXTPLAIN = "----text/plain";
	
	/**
	 * Shared by every call and only assigned in lazyInitVelocityManager.
	 */
	private static VelocityManager velocityManager;
	
	public static Mail computeMail(IMailUser toUser, IVelocitySupport velocitySupport,
	        String packageName, String mailTemplateName) {
		assert mailTemplateName != null;
		Personalisation p13n = toUser.getPersonalisation();
		// The user's id goes in twice, as the XId stored on the mail and as a string used only in
		// an assertion message.
		return computeMail(toUser.getEmail(), toUser.getId(), toUser.getName(), p13n,
				toUser.getId().toString(), velocitySupport, packageName, mailTemplateName);
	}
	
	/**
	 * See computeMail(..., template), but here the template has to be found
	 * first (based on p13n)
	 * 
	 * @param p13n
	 * @param userId
	 * @param velocitySupport
	 * @param packageName
	 * @param mailTemplateName
	 * @return a mail if template was found
	 */
	public static Mail computeMail(String toUserEmail, XId toUserId, String toUserName,
	        Personalisation p13n, String userId, IVelocitySupport velocitySupport,
	        String packageName, String mailTemplateName) {
		lazyInitVelocityManager();
		log.debug("Compute email from template '" + mailTemplateName + "' for p13n " + p13n);
		try {
			// A null template means no path matched the package, name and personalisation, while a
			// ResourceNotFoundException comes from loading a path that did match.
			Template template = resolveTemplate(packageName, mailTemplateName, p13n);
			if(template == null) {
				throw new IllegalStateException("Found no mail template with package '" + packageName
				        + "' name='" + mailTemplateName + "'");
			}
			return computeMail(toUserEmail, toUserId, toUserName, userId, velocitySupport, template);
		} catch(ResourceNotFoundException e) {
			throw new RuntimeException("Mail template '" + mailTemplateName + "' not found", e);
		}
	}
	
	public static Mail computeMail(String toUserEmail, XId toUserId, String toUserName,
			String userId, IVelocitySupport velocitySupport, Template template) {
		log.debug("Using template " + template.getName());
		assert toUserEmail != null : "user '" + userId + "' has no email address?";
		StringWriter sw = new StringWriter();
		try {
	        // velocityManager is not initialised here, so resolveTemplate or the overload above
	        // must have run first; the returned map is the rendered context, read for "templ"
	        // below.
	        Map<String, Object> map = velocityManager.writeResponse(velocitySupport, template, sw);
	        
			Mail mail = new Mail();
			
			// split velocities into text messages parts for plain and html;
			// messageHtml and messagePlain can be null if not defined
			String mailtexts = sw.getBuffer().toString();
			setMailtexts(mail, mailtexts);
			
	        // subject, sendername and sendermail are required and raise IllegalArgumentException,
	        // which the catches below do not wrap; bcc may stay null.
	        DataFromTemplate templ = (DataFromTemplate)map.get("templ");
			mail.subject = templ.get("subject");
			if(mail.subject == null) {
				throw new IllegalArgumentException("templ.subject not defined in velocitySupport, template: " + template.getName());
			}
			
			mail.recipientMailAddress = toUserEmail;
			mail.recipientName = toUserName;
			mail.recipientUserId = toUserId;
			mail.senderName = templ.get("sendername");
			if(mail.senderName == null) {
				throw new IllegalArgumentException("templ.sendername not defined in velocitySupport");
			}
			mail.senderMailAddress = templ.get("sendermail");
			if(mail.senderMailAddress == null) {
				throw new IllegalArgumentException("templ.sendermail not defined in velocitySupport");
			}
			mail.bccMailAddress = templ.get("bcc");
			
			mail.generatedByTemplate = template.getName();
			mail.debugMsg = "Template=" + template.getName() + " Context:" + velocitySupport.getClass().getCanonicalName();
			return mail;
		} catch(ParseErrorException e) {
			throw new RuntimeException("Mail template '" + template.getName() + "' parse error", e);
		} catch(MethodInvocationException e) {
			throw new RuntimeException("Mail template '" + template.getName() + "' caused... ", e);
		}
	}
	
	private static void lazyInitVelocityManager() {
		if(velocityManager == null) {
			velocityManager = new VelocityManager();
		}
	}
	
	/**
	 * Renders the "Welcome" template with German personalisation for a fixed test recipient and
	 * prints its plain-text form, with a one-entry map as context data and no message packages.
	 */
	public static void main(String[] args) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("fullName", "John Doe");
		Mail mail = computeMail("dev@mail.example", Base.toId("_testUser"), "Homer Simpson",
		        Personalisation.GERMANY, "user-id", new AbstractVelocitySupport(
		                Personalisation.EN_US__SAN_FRANCISCO) {
			
			@Override
			public Object getDataForContext() {
				return data;
			}
			
			@Override
			public String[] getMessagePackages() {
				return null;
			}
		}, "com.valtevex.common.mail", "Welcome");
		System.out.println(mail.toPlainText());
	}
	
	public static Template resolveTemplate(String packageName, String mailTemplateName,
	        Personalisation p13n) {
		lazyInitVelocityManager();
		// find template meta info
		String templatePath = VelocityManager.resolveTemplatePath(packageName, mailTemplateName,
		        "vm", p13n);
		// When no file matches, callers get a null template rather than an exception.
		if(templatePath == null) {
			return null;
		}
		// load resource via velocity
		return velocityManager.resolveTemplate(templatePath);
	}
	
	/**
	 * The mail is sent first, so the timestamps change only if sendMail returns normally; a
	 * first-sent time of 0 counts as never mailed, so it is set once and later sends only move the
	 * last-sent time.
	 */
	public static void sendEmailToUser(Mail mail, IMailUser user) {
		GaeMailUtils.instance().sendMail(mail, true, true);
		
		long now = TimeProvider.getCurrentTimeInMillis();
		user.setLastMailSent(now);
		if(user.getFirstMailSent() == 0) {
			user.setFirstMailSent(now);
		}
	}
	
	/**
	 * None covers the text before the first part header, which is only trace-logged.
	 */
	private enum ParseMode {
		None, TextPlain, TextHtml
	}
	
	/**
	 * Example: the lines "info", "----text/plain", "Hi", "----text/html", "<b>Hi</b>" give the
	 * plain part "Hi\n" and the HTML part "<b>Hi</b>\n", log "info" at trace level, and drop both
	 * header lines. A part with no lines becomes null, and the assertion expects at least one part
	 * to exist.
	 */
	private static void setMailtexts(Mail mail, String mailtexts) {
		StringReader sr = new StringReader(mailtexts);
		BufferedReader br = new BufferedReader(sr, 80 * 250);
		
		StringBuffer textPlain = new StringBuffer(5000);
		StringBuffer textHtml = new StringBuffer(15000);
		
		// loop through lines
		ParseMode parseMode = ParseMode.None;
		try {
			String line = br.readLine();
			boolean parseLine = true;
			while(line != null) {
				if(line.contains(START_CONTENTPART)) {
					if(line.endsWith(START_TEXTPLAIN)) {
						parseMode = ParseMode.TextPlain;
						parseLine = false;
					}
					if(line.endsWith(START_TEXTHTML)) {
						parseMode = ParseMode.TextHtml;
						parseLine = false;
					}
				}
				if(parseLine) {
					
					switch(parseMode) {
					case None:
						log.trace("Mail debug info: '" + line + "'");
						break;
					case TextPlain:
						textPlain.append(line).append("\n");
						break;
					case TextHtml:
						textHtml.append(line).append("\n");
						break;
					}
					
				}
				// read next
				line = br.readLine();
				// Reset for every line so that only a matched header line is skipped; a repeated
				// header just switches the mode again and keeps appending to the same buffer.
				parseLine = true;
			}
			
			mail.messageTextPlain = textPlain.length() > 0 ? textPlain.toString() : null;
			mail.messageTextHtml = textHtml.length() > 0 ? textHtml.toString() : null;
			assert mail.messageTextHtml != null || mail.messageTextPlain != null;
		} catch(IOException e) {
			throw new RuntimeException("IO error when reading from strings! " + e);
		}
	}
	
}

/*
 * Receives an email sent as the raw body of an HTTP POST, parses it into a MIME message and only
 * logs what it finds: the sender, the content type, and either the single-part content or each
 * body part of a multipart message. Nothing is stored and no response body is written. A
 * MessagingException is logged, and the request still ends normally.
 */
package com.valtevex.common.server.mail;

import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Accepts email HTTP messages.
 */
public class MailHandlerServlet extends HttpServlet {

	private static Logger log = LoggerFactory.getLogger(MailHandlerServlet.class);

	private static final long serialVersionUID = -3448100095736660493L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		log.info("Handle incoming mail GA?category=stats&action=incomingMail");

		Properties props = new Properties();
		// An empty Properties object is enough because the session is only used to parse the
		// incoming stream, not to send mail.
		Session session = Session.getDefaultInstance(props, null);

		try {
			MimeMessage message = new MimeMessage(session, req.getInputStream());
			log.debug("From " + message.getFrom());
			// get content
			log.debug("Content-Type: " + message.getContentType());
			Object content = message.getContent();
			// Content that is not multipart, such as a plain text body, is logged once and the
			// method returns early.
			if(!(content instanceof Multipart)) {
				log.debug("Single-part content: " + content);
				return;
			}
			Multipart multipart = (Multipart) content;
			log.debug(multipart.getCount() + " parts");
			for(int i = 0; i < multipart.getCount(); i++) {
				log.debug("part " + i + ": " + multipart.getBodyPart(i));
			}
		} catch(MessagingException e) {
			log.error("Error receiving mail", e);
		}
	}

}

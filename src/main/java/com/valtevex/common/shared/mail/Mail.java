package com.valtevex.common.shared.mail;

import java.io.Serializable;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * The value object that contains all mail data that is needed to send a MIME mail.
 */
public class Mail implements Serializable {
	
	/**
	 * Static, so it is not part of the serialised state.
	 */
	private static final Logger log = LoggerFactory.getLogger(Mail.class);
	
	private static final long serialVersionUID = -2130057152854788754L;
	
	/* start client-server mail */
	public String senderName;
	public String senderMailAddress;
	public String recipientName;
	public String recipientMailAddress;
	public String bccMailAddress;
	public String subject;
	public String messageTextPlain;
	// may be omitted if plain text should be email's body
	public String messageTextHtml;
	/* end client-server mail */
	
	/**
	 * Id of the recipient user
	 */
	public XId recipientUserId;
	
	/**
	 * For server-side debugging
	 */
	public String debugMsg;
	/**
	 * For server-side debugging
	 */
	public String generatedByTemplate;
	
	/**
	 * True only when both plain and HTML bodies are present.
	 */
	public boolean hasHybridBody() {
		return hasTextPlainBody() && hasTextHtmlBody();
	}
	
	public boolean hasTextHtmlBody() {
		return messageTextHtml != null;
	}
	
	public boolean hasTextPlainBody() {
		return messageTextPlain != null;
	}
	
	@Override
	public String toString() {
		return toPlainText();
	}
	
	public String toPlainText() {
		
		// Null fields print as "null", so the output also shows which parts are missing.
		return //
		"Debug: " + this.debugMsg + "\n" + //
		        "Template: " + this.generatedByTemplate + " \n" + //
		        
		        "From: " + this.senderMailAddress + " (From-Name: " + this.senderName + ")\n" + //
		        "To: " + this.recipientMailAddress + " (To-Name: " + this.recipientName + ")\n" + //
		        "Bcc: " + this.bccMailAddress + "\n" + //
		        "Subject: " + this.subject + "\n" + //
		        "Message text/plain:\n ***************\n" + this.messageTextPlain + "\n***************\n" + //
		        "Message text/html:\n ***************\n" + this.messageTextHtml + "\n***************\n"; //
	}
	
	/**
	 * Replace all german umlauts, Euro and ß to usable ASCII code
	 * 
	 * NOTE: This text will not have any umlauts. Use only as workaround if UTF-8 is not working for you.
	 * 
	 * @param raw
	 * @return
	 */
	public static final String asciiEncode(final String raw) {
		// Only the listed characters are replaced; other non-ASCII characters pass through
		// unchanged.
		String s = raw;
		s = s.replace("ä", "ae");
		s = s.replace("ö", "oe");
		s = s.replace("ü", "ue");
		s = s.replace("Ä", "Ae");
		s = s.replace("Ö", "Oe");
		s = s.replace("Ü", "Ue");
		
		s = s.replace("ß", "ss");
		
		s = s.replace("€", "EUR");
		return s;
	}
	
	/**
	 * Checks all required fields before returning, so one warning lists every problem;
	 * bccMailAddress, recipientName and recipientUserId are optional, and either body alone is
	 * enough.
	 */
	public boolean hasMinimalData() {
		StringBuffer problems = new StringBuffer();
		if(this.recipientMailAddress == null) {
			problems.append("address is null;");
		}
		if(this.subject == null) {
			problems.append("subject is null;");
		}
		if(this.messageTextPlain == null && this.messageTextHtml == null) {
			problems.append("messageTextPlain AND messageTextHtml is null;");
		}
		if(this.senderName == null) {
			problems.append("senderName is null;");
		}
		if(this.senderMailAddress == null) {
			problems.append("senderMail is null;");
		}
		
		if(problems.length() == 0)
			return true;
		
		log.warn("Problems detected: " + problems.toString());
		return false;
	}
	
	/**
	 * @return true if any of the mail's parts contains the problematic character sequence "${". For example, this also
	 *         matches "${{user.name}}"
	 */
	public boolean containsDollarOpenCurlyBrace() {
		// Short-circuits at the first hit, so only the first offending part is logged.
		return //
		containsDollarOpenCurlyBrace("bcc", this.bccMailAddress) || //
		        containsDollarOpenCurlyBrace("html", this.messageTextHtml) || //
		        containsDollarOpenCurlyBrace("plaintext", this.messageTextPlain) || //
		        containsDollarOpenCurlyBrace("receiverMail", this.recipientMailAddress) || //
		        containsDollarOpenCurlyBrace("receiverName", this.recipientName) || //
		        containsDollarOpenCurlyBrace("senderMail", this.senderMailAddress) || //
		        containsDollarOpenCurlyBrace("senderName", this.senderName) || //
		        containsDollarOpenCurlyBrace("subject", this.subject);
	}
	
	/**
	 * Helper for {@link #containsDollarOpenCurlyBrace()}, also sends a warning if positive
	 * 
	 * @param part For logging
	 * @param s
	 * @return
	 */
	public static boolean containsDollarOpenCurlyBrace(String part, String s) {
		if(s == null) {
			return false;
		}
		// The whole part value is logged, including message bodies.
		boolean found = s.contains("${");
		if(found) {
			log.warn("Found '${' in mail part '" + part + "' = '" + s + "'");
		}
		return found;
	}
	
}

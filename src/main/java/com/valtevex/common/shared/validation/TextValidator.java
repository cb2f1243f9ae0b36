/*
 * Checks a string against two rules fixed at construction: a required flag and a content type
 * parsed from a name. computeValidation tests emptiness first, then runs the type-specific check,
 * and returns either the matching error message or ValidationMessage.ALL_OK.
 */
package com.valtevex.common.shared.validation;

import com.valtevex.common.shared.mail.EmailUtils;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Validates text as required and/or as an email address, returning a
 * {@link ValidationMessage}.
 */
public class TextValidator implements IStringValidator {
	
	public enum Type {
		None, Email
	}
	
	private static final Logger log = LoggerFactory.getLogger(TextValidator.class);
	
	/**
	 * Matches the name case-insensitively against the enum names, so "EMAIL" yields Email; any
	 * unmatched name yields None, and a null name throws NullPointerException.
	 */
	public static Type parse(String typeStr) {
		for (Type t : Type.values()) {
			if (typeStr.toLowerCase().equalsIgnoreCase(t.name())) {
				return t;
			}
		}
		return Type.None;
	}
	
	private final boolean required;
	
	private final Type type;
	private final String invalidBadEmail;
	private final String invalidRequiredButEmpty;
	
	public TextValidator(boolean required, String typeStr, String invalidRequiredButEmpty,
	        String invalidBadEmail) {
		this.required = required;
		this.type = parse(typeStr);
		this.invalidRequiredButEmpty = invalidRequiredButEmpty;
		this.invalidBadEmail = invalidBadEmail;
	}
	
	/**
	 * @param text
	 *            to be validated, maybe null
	 */
	@Override
	public ValidationMessage computeValidation(String text) {
		log.trace("TextValidator: '" + text + "' = validEmail " + EmailUtils.isValidEmail(text));
		// either null or empty string fails when "required"
		if (required && (text == null || text.equals(""))) {
			return ValidationMessage.error(this.invalidRequiredButEmpty, false);
		}
		// check content
		switch (this.type) {
			case Email:
				// Null or empty text skips the email check, so an optional empty field passes; a
				// malformed address is reported as wrong content (ErrorWrong).
				if (text != null && !text.equals("") && !EmailUtils.isValidEmail(text)) {
					return ValidationMessage.error(this.invalidBadEmail, true);
				}
				break;
			case None:
				break;
		}
		return ValidationMessage.ALL_OK;
	}
}

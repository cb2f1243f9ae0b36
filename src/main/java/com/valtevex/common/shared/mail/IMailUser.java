package com.valtevex.common.shared.mail;

import de.dalsano.p13n.shared.Personalisation;

import org.xydra.base.XId;

/**
 * Interface for user objects
 * 
 */
public interface IMailUser {
	
	/** @return the XID for this user * */
	XId getId();
	
	/** @return name of xydra user */
	String getName();
	
	/** @return email of xydra user */
	String getEmail();
	
	/** @return the personalisation of this user */
	Personalisation getPersonalisation();
	
	/** @return the point in time when the first mail to this user was sent. (unix time in milliseconds) */
	long getFirstMailSent();
	
	void setFirstMailSent(long firstMailSentTime);
	
	/**
	 * @param now unix time in milliseconds
	 */
	void setLastMailSent(long now);
}

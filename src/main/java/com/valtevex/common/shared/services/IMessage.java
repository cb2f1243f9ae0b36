package com.valtevex.common.shared.services;

/**
 * Server information unit
 * 
 * 
 */
public interface IMessage {
	
	/** Common String describing payload and aiding interpretation */
	public String type();
	
	/** some data to send */
	public byte[] payload();
	
	/**
	 * How often can the message be handled. A simple yes/no maps to 1.
	 */
	public int maxRecipientNumber();
}

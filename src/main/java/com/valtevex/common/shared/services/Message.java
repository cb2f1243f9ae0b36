package com.valtevex.common.shared.services;

import java.io.Serializable;

/**
 * @see IMessage
 * 
 */
public class Message implements IMessage, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/** see {@link #type()} */
	private final String type;
	/** see {@link #payload()} */
	private final byte[] payload;
	/** see {@link #maxRecipientNumber()} */
	private final int maxRecipients;
	
	/**
	 * Constructor needing at least type and payload
	 * 
	 * @param type
	 * @param payload
	 * @param maxRecipients
	 */
	public Message(String type, byte[] payload, int maxRecipients) {
		super();
		this.type = type;
		// The array is stored as given, not copied, so later changes by the caller show through
		// payload().
		this.payload = payload;
		this.maxRecipients = maxRecipients;
	}
	
	@Override
	public String type() {
		return this.type;
	}
	
	@Override
	public byte[] payload() {
		// Returns the stored array itself; callers changing it change this message.
		return this.payload;
	}
	
	@Override
	public int maxRecipientNumber() {
		return this.maxRecipients;
	}
	
}

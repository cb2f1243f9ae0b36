package com.valtevex.common.shared.services;

/**
 * A message bus (implementing the 'fire and forget' pattern) that allows to send messages without knowing either the
 * sender or the receipients directly instead of coupling tightly.
 * 
 */
public interface IMessageBus {
	
	/**
	 * Fire and forget: the sender gets no result and does not learn who, if anyone, handles the
	 * message.
	 */
	public void say(IMessage message);
}

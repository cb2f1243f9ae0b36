/*
 * Server-side sender that hands each message to the IMessageBus given through Guice constructor
 * injection, by calling its say method.
 */
package com.valtevex.common.server.services;

import com.valtevex.common.shared.services.IMessage;
import com.valtevex.common.shared.services.IMessageBus;
import com.google.inject.Inject;

public class ServerMessageSender {

	private final IMessageBus messageBus;

	@Inject
	public ServerMessageSender(IMessageBus messageBus) {
		this.messageBus = messageBus;
	}

	public void sendMessage(IMessage msg) {
		messageBus.say(msg);
	}

}

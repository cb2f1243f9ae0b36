/* Stand-in for the message bus: the broker whose exchanges (e.g. 'server.cron') it would send to is not part of this tree, and nothing here consumes its messages. */
package com.valtevex.common.server.services;

import com.valtevex.common.shared.services.IMessage;
import com.valtevex.common.shared.services.IMessageBus;

import java.nio.charset.StandardCharsets;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Logs each message with its exchange and body.
 */
public class LogMessageBus implements IMessageBus {

	private static final Logger log = LoggerFactory.getLogger(LogMessageBus.class);

	@Override
	public void say(IMessage message) {
		log.info("Message to exchange '" + message.type() + "': "
				+ new String(message.payload(), StandardCharsets.UTF_8));
	}

}

package com.valtevex.common.server.rest;

import com.valtevex.common.server.services.ServerMessageSender;
import com.valtevex.common.shared.services.Message;

import java.io.IOException;

import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;

/**
 * Receives cron job calls and forwards them as messages.
 */
@RequireConfInstance(ServerMessageSender.class)
public class CronResource {
	
	private static final Logger log = LoggerFactory.getLogger(CronResource.class);
	
	public static void restless(Restless restless, String prefix) {
		restless.addMethod("/cron/{job}", "GET", CronResource.class, "cron", true, new RestlessParameter("job"));
	}
	
	/**
	 * @param job name of the cron job
	 * @param context ...
	 * @return a short confirmation text
	 * @throws IOException
	 */
	public static String cron(String job, IRestlessContext context) throws IOException {
		
		// send message to exchange 'server.cron'
		ServerMessageSender sender = Env.get().conf().resolve(ServerMessageSender.class);
		sender.sendMessage(new Message("server.cron", job.getBytes("utf-8"), -1));
		
		String res = "Cron received '" + job + "'";
		log.info(res);
		
		if (job.equalsIgnoreCase("sendmails")) {
		}
		
		return res;
	}
	
}

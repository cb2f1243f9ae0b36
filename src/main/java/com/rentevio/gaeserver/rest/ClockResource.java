/*
 * Handles GET /cron/clock by reading the current time from the shared database instance, asking
 * ClockSender to schedule the minute events for that time, and replying with that time as plain
 * text.
 */
package com.rentevio.gaeserver.rest;

import com.rentevio.core.shared.send.ClockSender;
import com.rentevio.gaeserver.impl.GaeSonicDB;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xydra.restless.Restless;
import org.xydra.restless.utils.ServletUtils;
import org.xydra.xgae.gaeutils.GaeTestfixer;

/**
 * Clock that triggers events.
 */
public class ClockResource {
	
	public static void restless(Restless restless, boolean allowAll) {
		// The flag is passed inverted, so the route is admin-only unless allowAll is true.
		restless.addMethod("/cron/clock", "GET", ClockResource.class, "clock", !allowAll);
	}
	
	public static void clock(HttpServletResponse res) throws IOException {
		
		GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
		
		long now = GaeSonicDB.INSTANCE.getCurrentTime();
		
		ClockSender.scheduleMinuteEvents(now, GaeSonicDB.INSTANCE);
		
		ServletUtils.headers(res, 200, -1, "text/plain");
		
		Writer w = res.getWriter();
		w.write("Time is " + now);
		w.flush();
		w.close();
		
	}
	
}

package com.rentevio.core.shared.send;

import com.rentevio.core.shared.ISonicDB;
import com.rentevio.core.shared.impl.memory.SonicEvent;

/**
 * Sends clock ticks into a Sonic DB, so that every minute has an event (meant to be called each
 * minute, e.g. by a cron job).
 */
public class ClockSender {

	public static final long MINUTE = 60 * 1000;

	/**
	 * Sends the tick event of the minute that contains now: at the start of that minute, category
	 * "clock", action "tick", subject "minute", source "clocksender", value the minute of the day
	 * (0..1439, UTC). Its unique id names the minute, so a store keeps one tick per minute even if
	 * this is called more than once in it.
	 */
	public static void scheduleMinuteEvents(final long now, final ISonicDB db) {
		// Floored modulo keeps the start at or below now even for negative times: now 125000 gives
		// 120000, now -1 gives -60000.
		long minuteStart = now - (now % MINUTE + MINUTE) % MINUTE;
		// 1440 minutes per day: minuteStart 120000 gives 2.
		long minuteOfDay = (minuteStart / MINUTE) % (24 * 60);
		db.receiveEvent(SonicEvent.create(minuteStart).category("clock").action("tick").subject("minute")
				.source("clocksender").value("" + minuteOfDay).uniqueId("minute-" + minuteStart).build());
	}

}

package com.rentevio.gaeserver.impl;

import com.rentevio.core.shared.impl.memory.SonicEvent;

import org.junit.Test;

/**
 * {@link CachedEventsBuilder} cutting a day of events into blocks of about 1 MB.
 */
public class CachedEventsBuilderTest {

	private static final long NOON = 1300000000000L;

	private static final String LABEL = new String(new char[200]).replace('\0', 'a');

	@Test
	public void firstEventGoesIntoTheFreshBlock() {
		new CachedEventsBuilder(null).addEvent(SonicEvent.create(NOON).category("c").build());
	}

	@Test
	public void eventsBeyondAFullBlockGoIntoAReplacementBlock() {
		CachedEventsBuilder builder = new CachedEventsBuilder(null);
		// 408 bytes each, so about 2,570 fill the first block
		for (int i = 0; i < 3000; i++) {
			builder.addEvent(SonicEvent.create(NOON + i).label(LABEL).build());
		}
	}

}

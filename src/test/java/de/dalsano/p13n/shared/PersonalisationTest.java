package de.dalsano.p13n.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersonalisationTest {
	
	/** users keep their personalisation as compact string (CoreUser) */
	@Test
	public void compactStringRoundTrips() {
		final Personalisation p13n = Personalisation.fromString(Personalisation.EN_US__SAN_FRANCISCO.toCompactString());
		assertEquals("en_US", p13n.getLocale().toString());
		assertEquals(-7, p13n.getUtcOffset());
	}
	
}

package de.dalsano.p13n.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MiniLocaleTest {
	
	@Test
	public void localeCodeIsParsedAndNormalised() {
		assertEquals("en_US", MiniLocale.fromLocaleCode("en_us").toString());
	}
	
	@Test(expected = IllegalArgumentException.class)
	public void badCodeIsRejected() {
		MiniLocale.fromLocaleCode("english");
	}
	
}

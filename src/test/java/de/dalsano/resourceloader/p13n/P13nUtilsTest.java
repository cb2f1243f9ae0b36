package de.dalsano.resourceloader.p13n;

import static org.junit.Assert.assertEquals;

import de.dalsano.p13n.shared.ConfParamsP13n;
import de.dalsano.p13n.shared.Personalisation;

import org.junit.Test;
import org.xydra.env.Env;

public class P13nUtilsTest {
	
	private static String fromHeader(final String acceptLanguage) {
		// Only the header is given here; the three nulls and DEFAULT leave the header as the sole
		// input.
		return P13nUtils.computePersonalisation(acceptLanguage, null, null, null, Personalisation.DEFAULT)
		        .toCompactString();
	}
	
	/** as P13nServletUtils: the first language of the header, the offset from the one zone of its country */
	@Test
	public void acceptLanguageGivesLocaleAndOffsetOfItsCountry() {
		new ConfParamsP13n().configureDefaults(Env.get().conf());
		// hi-in is listed second, yet it is chosen over en, which carries q=0.5. The region comes
		// out upper-case as hi_IN, and the offset 5 is India's.
		assertEquals("hi_IN:5", fromHeader("en;q=0.5, hi-in"));
		// not a locale code: English, whose zone is unknown, so the configured offset (Germany)
		assertEquals("en:1", fromHeader("english"));
	}
	
}

/*
 * Checks that message bundles load from the classpath for a personalisation and merge by key: the
 * more specific bundle replaces only the keys it defines, and other keys come from the general
 * one. P13n defaults are configured before loading.
 */
package de.dalsano.resourceloader.p13n;

import static org.junit.Assert.assertEquals;

import de.dalsano.p13n.shared.ConfParamsP13n;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;
import de.dalsano.resourceloader.ResourceLoaderTool;

import org.junit.Test;
import org.xydra.env.Env;

public class PersonalisedMessageBundleIOTest {
	
	@Test
	public void specificBundleOverridesGeneralOneKeyByKey() {
		new ConfParamsP13n().configureDefaults(Env.get().conf());
		final PersonalisedMessageBundle msg = PersonalisedMessageBundleIO.instance(Personalisation.GERMANY,
		        new ResourceLoaderTool.ClasspathResolver(), "de.dalsano.resourceloader.p13n.testmessages");
		// Msg.properties, then Msg_de.properties; Msg_de_DE.properties does not exist
		assertEquals("Grüß Gott", msg.get("greeting"));
		// The farewell key, absent from the more specific file, keeps the general value.
		assertEquals("Goodbye", msg.get("farewell"));
	}
	
}

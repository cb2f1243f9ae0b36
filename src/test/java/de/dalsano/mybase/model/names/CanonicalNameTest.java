package de.dalsano.mybase.model.names;

import static org.junit.Assert.assertEquals;

import de.dalsano.mybase.ConfParamsMyBase;
import de.dalsano.mybase.model.names.CanonicalName.NameType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.env.Env;

/**
 * Names with a host part count as URIs only if the host ends in a known top-level domain.
 */
public class CanonicalNameTest {

	/**
	 * Runs once for the class and before any name is created, because create consults the
	 * configured scheme handler to classify names.
	 */
	@BeforeClass
	public static void configure() {
		// the scheme handler for URI names
		new ConfParamsMyBase().configureDefaults(Env.get().conf());
	}

	@Test
	public void uriNeedsKnownTopLevelDomain() {
		assertEquals(NameType.URI, CanonicalName.create("www.Example.COM").getType());
		assertEquals(NameType.URI, CanonicalName.create("http://wiki.example.museum/page").getType());
		// A dot alone does not make a URI: with an unrecognised top-level domain the name stays a
		// wiki name.
		assertEquals(NameType.WikiName, CanonicalName.create("notes.xyzzy").getType());
		assertEquals(NameType.Email, CanonicalName.create("max@example.org").getType());
	}

}

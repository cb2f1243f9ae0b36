/*
 * Checks that a symbol added to a fact set together with string content keeps that text and its
 * content type URI when it is read back by id.
 */
package de.dalsano.cmodel.fact.impl.xydra;

import static org.junit.Assert.assertEquals;

import de.dalsano.cmodel.content.IanaContentType;
import de.dalsano.cmodel.fact.CSymbol;

import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XId;

public class XyFactSetTest {

	@Test
	public void symbolAddedWithContentKeepsTheContent() {
		XyFactory factory = new XyFactory(Base.toId("repo"), Base.toId("actor"), "secret");
		// The cast gives access to addSymbol with a content argument.
		XyFactSet factSet = (XyFactSet) factory.createFactSet(Base.toId("facts"));
		XId id = Base.toId("greeting");
		factSet.addSymbol(id, factory.createStringContent("Hello", IanaContentType.TEXT_PLAIN.getUri()), false);

		CSymbol symbol = factSet.getSymbolById(id);
		assertEquals("Hello", symbol.getContent().getContentAsString());
		assertEquals(IanaContentType.TEXT_PLAIN.getUri(), symbol.getContent().getContentTypeUri());
	}

}

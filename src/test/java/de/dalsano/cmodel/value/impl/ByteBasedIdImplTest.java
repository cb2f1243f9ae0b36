package de.dalsano.cmodel.value.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteBasedIdImplTest {

	@Test
	public void idsOrderByUnsignedBytesWithPrefixFirst() {
		assertTrue(new ByteBasedIdImpl("a").compareTo(new ByteBasedIdImpl("b")) < 0);
		// A proper prefix sorts first, so 'ab' is greater than 'a'.
		assertTrue(new ByteBasedIdImpl("ab").compareTo(new ByteBasedIdImpl("a")) > 0);
		assertTrue(new ByteBasedIdImpl("ab").compareTo(new ByteBasedIdImpl("ab")) == 0);
		// UTF-8 lead byte 0xC3 of "é" is above "z" when read unsigned
		assertTrue(new ByteBasedIdImpl("é").compareTo(new ByteBasedIdImpl("z")) > 0);
	}

}

/*
 * Subclass of ByteBasedIdImpl that adds no behavior; both constructors just delegate.
 */
package de.dalsano.cmodel.value.impl;

public class IdByteBasedImpl extends ByteBasedIdImpl {
	
	public IdByteBasedImpl(final byte[] bytes) {
		super(bytes);
	}
	
	public IdByteBasedImpl(final String string) {
		super(string);
	}
	
}

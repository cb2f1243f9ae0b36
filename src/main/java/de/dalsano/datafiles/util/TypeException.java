/*
 * Unchecked exception that carries only a message.
 */
package de.dalsano.datafiles.util;

public class TypeException extends RuntimeException {

	private static final long serialVersionUID = 8014819252690357108L;

	public TypeException(String msg) {
		super(msg);
	}

}

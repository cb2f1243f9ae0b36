/*
 * An unchecked exception that keeps the ambiguous CanonicalName so handlers can read it through
 * getName().
 */
package de.dalsano.mybase.model.names;

@SuppressWarnings("serial")
public class AmbiguousNameException extends RuntimeException {

	private final CanonicalName canonicalName;

	public AmbiguousNameException(CanonicalName canonicalName) {
		super("The name '" + canonicalName + "' is ambiguous.");
		this.canonicalName = canonicalName;
	}

	public CanonicalName getName() {
		return this.canonicalName;
	}

}

/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.id;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XIdProvider;
import org.xydra.base.impl.memory.MemoryAddress;

/**
 * Base of id providers that create ids from strings: checks the string, then lets the subclass
 * create the instance. GWT-translatable.
 */
public abstract class BaseStringIDProvider implements XIdProvider {

	/** the longest valid id, in chars */
	private static final int MAX_LENGTH = 100;

	/**
	 * The rule for valid ids (XML-name-like): 1 to {@link #MAX_LENGTH} chars; the first is a letter
	 * or '_', the others are letters, digits, '_', '-' or '.'. Letters and digits may be non-ASCII.
	 * 
	 * @param s may be null (then false)
	 * @return true if s is a valid id
	 */
	public static boolean isValidId(final String s) {
		if (s == null || s.length() == 0 || s.length() > MAX_LENGTH) {
			return false;
		}
		final char first = s.charAt(0);
		if (!Character.isLetter(first) && first != '_') {
			return false;
		}
		for (int i = 1; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
				return false;
			}
		}
		return true;
	}

	/**
	 * @throws IllegalArgumentException if s is not a valid id, see {@link #isValidId(String)}
	 */
	@Override
	public XId fromString(final String s) {
		if (!isValidId(s)) {
			throw new IllegalArgumentException("Invalid id '" + s + "'");
		}
		return createInstance(s);
	}

	@Override
	public XAddress fromComponents(final XId repositoryId, final XId modelId, final XId objectId,
			final XId fieldId) {
		return new MemoryAddress(repositoryId, modelId, objectId, fieldId);
	}

	/**
	 * @param s a valid id string
	 * @return the id for s
	 */
	protected abstract XId createInstance(String s);

}

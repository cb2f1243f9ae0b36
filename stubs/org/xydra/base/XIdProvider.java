/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

/**
 * Creates ids and addresses; the one in use is {@link BaseRuntime#getIDProvider()}.
 */
public interface XIdProvider {

	/**
	 * @param s a valid id string
	 * @return the id for s
	 * @throws IllegalArgumentException if s is not a valid id
	 */
	XId fromString(String s);

	/**
	 * @return the address of the given parts; any of them may be null
	 */
	XAddress fromComponents(XId repositoryId, XId modelId, XId objectId, XId fieldId);

}

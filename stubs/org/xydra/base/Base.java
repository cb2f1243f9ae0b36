/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

import org.xydra.base.id.UUID;

/**
 * Static factory for ids and addresses; delegates to the id provider of {@link BaseRuntime}.
 * GWT-translatable.
 */
public class Base {

	/** length of the random part of {@link #createUniqueId()} */
	private static final int UNIQUE_ID_LENGTH = 16;

	/**
	 * @param s a valid id string
	 * @return the id for s
	 * @throws IllegalArgumentException if s is not a valid id
	 */
	public static XId toId(final String s) {
		return BaseRuntime.getIDProvider().fromString(s);
	}

	/** @return a new random id */
	public static XId createUniqueId() {
		return toId(UUID.uuid(UNIQUE_ID_LENGTH));
	}

	/**
	 * @return the address of the given parts; any of them may be null
	 */
	public static XAddress toAddress(final XId repositoryId, final XId modelId, final XId objectId,
			final XId fieldId) {
		return BaseRuntime.getIDProvider().fromComponents(repositoryId, modelId, objectId, fieldId);
	}

	/**
	 * @param modelAddress address of a model
	 * @param objectId
	 * @return the address of the object with the given id in that model
	 */
	public static XAddress resolveObject(final XAddress modelAddress, final XId objectId) {
		return toAddress(modelAddress.getRepository(), modelAddress.getModel(), objectId, null);
	}

}

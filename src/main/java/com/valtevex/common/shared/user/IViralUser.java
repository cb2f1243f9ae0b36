package com.valtevex.common.shared.user;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableModel;

/**
 * A node in an invitation tree: it has a previous hop towards the root and counts its successors.
 */
public interface IViralUser {

	long getDirectSuccessorCount();

	/**
	 * Successor ids are read from a separate object passed in by the caller, not from the user
	 * object itself.
	 */
	Iterable<XId> getDirectSuccessorIds(XReadableObject succesorObject);

	long getNumberOfHopsFromRoot();

	XId getPreviousHopId();

	long getTotalSuccessorCount();

	boolean isRootUser();

	XId getId();

	/**
	 * @param model
	 * @param directSuccessor a NEW direct successor
	 */
	void addDirectSuccessorId(XWritableModel model, XId directSuccessor);

	void removeDirectSuccessorId(XWritableModel model, XId directSuccessor);

	/**
	 * Counts are stored values and are not recomputed from the successor set.
	 */
	void setDirectSuccesorCount(long directSuccesorCount);

	void setNumberOfHopsFromRoot(long numberOfHopsFromRoot);

	void setPreviousHopId(XId previousHopId);

	void setTotalSuccessorCount(long totalSuccessorCount);

	/**
	 * @return the object id that needs to be loaded in addition to the actual
	 *         ViralUser object (by {@link #getId()}), can be null
	 */
	XId getObjectIdToLoad();

}

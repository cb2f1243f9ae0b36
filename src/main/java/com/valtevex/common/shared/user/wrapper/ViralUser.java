/*
 * Typed view over a user's writable object that keeps a referral tree: hop distance from the root,
 * the previous hop's id, and direct and total successor counts as fields on the user object. The
 * direct successors themselves live in a separate object in the model, with an id derived from the
 * user id and one field per successor id. getObjectIdToLoad names that object so callers can load
 * it together with the user and pass it to getDirectSuccessorIds. The field descriptors are static
 * and created lazily by whichever getter or setter first needs them.
 */
package com.valtevex.common.shared.user.wrapper;

import com.valtevex.common.shared.user.IViralUser;
import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;
import com.valtevex.common.shared.xydrautils.field.FieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import java.util.Collections;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class ViralUser extends BasedOnXWritableObject implements IViralUser, IBasedOnXWritableObject {

	private static final long serialVersionUID = 1L;

	/** a counter */
	protected static FieldProperty<Long> _directSuccessorCount;

	protected static FieldProperty<Long> _numberOfHopsFromRoot;

	protected static FieldProperty<XId> _previousHop;

	protected static FieldProperty<Long> _totalSuccessorCount;

	@Override
	public long getDirectSuccessorCount() {
		lazyInitDirectSuccessorCount();
		return _directSuccessorCount.getValue(getXObject());
	}

	public XId getSuccessorHopSetObjectId() {
		return toSuccesorSetId(getId());
	}

	private static XId toSuccesorSetId(XId hopId) {
		// For example, user id u1 gives "_u1-successors", one such object per user.
		return Base.toId("_" + hopId + "-successors");
	}

	@Override
	public Iterable<XId> getDirectSuccessorIds(XReadableObject successorHopSetObject) {
		// A null argument covers both an unloaded object and one never created; either reads as
		// having no successors.
		if (successorHopSetObject == null) {
			return Collections.emptySet();
		} else {
			// the field ids of the successor object are the successor ids
			return successorHopSetObject;
		}
	}

	@Override
	public long getNumberOfHopsFromRoot() {
		lazyInitNumberOfHopsFromRoot();
		return _numberOfHopsFromRoot.getValue(getXObject());
	}

	@Override
	public XId getPreviousHopId() {
		lazyInitPreviousHop();
		return _previousHop.getValue(getXObject());
	}

	@Override
	public long getTotalSuccessorCount() {
		lazyInitTotalSuccessorCount();
		return _totalSuccessorCount.getValue(getXObject());
	}

	protected void lazyInitDirectSuccessorCount() {
		// Once created, the static descriptor is shared by every ViralUser instance, and later
		// calls only repeat the null check.
		if (_directSuccessorCount == null) {
			_directSuccessorCount = new FieldProperty<Long>("directSuccessorCount", Long.class);
		}
	}

	protected void lazyInitNumberOfHopsFromRoot() {
		if (_numberOfHopsFromRoot == null) {
			_numberOfHopsFromRoot = new FieldProperty<Long>("numberOfHopsFromRoot", Long.class);
		}
	}

	protected void lazyInitPreviousHop() {
		if (_previousHop == null) {
			_previousHop = new FieldProperty<XId>("previousHop", XId.class);
		}
	}

	protected void lazyInitTotalSuccessorCount() {
		if (_totalSuccessorCount == null) {
			_totalSuccessorCount = new FieldProperty<Long>("totalSuccessorCount", Long.class);
		}
	}

	@Override
	public boolean isRootUser() {
		// Needs both conditions: a user at hop 0 with 0 direct successors is not a root, and a
		// user at hop 1 with 3 successors is not either.
		return getNumberOfHopsFromRoot() == 0 && getDirectSuccessorCount() > 0;
	}

	private static final Logger log = LoggerFactory.getLogger(ViralUser.class);

	public ViralUser(IBasedOnXWritableObject proto) {
		super(proto);
	}

	@Override
	public void addDirectSuccessorId(XWritableModel model, XId directSuccessor) {
		assert model.hasObject(getId());
		// The assert runs only with assertions enabled and checks only that the user object itself
		// is present in the model.
		XWritableObject succObject = model.createObject(getSuccessorHopSetObjectId());
		// Only the successor field is added. The direct and total successor counts are separate
		// fields that this method leaves unchanged, so callers must update them through the
		// setters.
		succObject.createField(directSuccessor);
	}

	@Override
	public void removeDirectSuccessorId(XWritableModel model, XId directSuccessor) {
		assert model.hasObject(getId());
		XId succId = getSuccessorHopSetObjectId();
		XWritableObject succObject = model.getObject(succId);
		// If the successor object is absent, there is nothing to remove and the call does nothing.
		if (succObject != null) {
			succObject.removeField(directSuccessor);
		}
	}

	@Override
	public void setDirectSuccesorCount(long directSuccesorCount) {
		lazyInitDirectSuccessorCount();
		_directSuccessorCount.setValue(getActorId(), getXWritableObject(), directSuccesorCount);
	}

	@Override
	public void setNumberOfHopsFromRoot(long numberOfHopsFromRoot) {
		lazyInitNumberOfHopsFromRoot();
		_numberOfHopsFromRoot.setValue(getActorId(), getXWritableObject(), numberOfHopsFromRoot);
	}

	@Override
	public void setPreviousHopId(XId previousHopId) {
		lazyInitPreviousHop();
		_previousHop.setValue(getActorId(), getXWritableObject(), previousHopId);
	}

	@Override
	public void setTotalSuccessorCount(long totalSuccessorCount) {
		lazyInitTotalSuccessorCount();
		_totalSuccessorCount.setValue(getActorId(), getXWritableObject(), totalSuccessorCount);
	}

	@Override
	public XId getObjectIdToLoad() {
		// The successor object is the extra object that getDirectSuccessorIds expects as its
		// argument.
		return getSuccessorHopSetObjectId();
	}

}

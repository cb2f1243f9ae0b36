/*
 * Typed view over a user's writable object that records usage metrics: creation date and source,
 * first and last visits, first web visit, the ga31bitId value, session count, promo code, mail
 * timestamps and a set of user agents. The fields are static descriptors keyed by their stored
 * names. Getters read through getXObject and setters write with the base's actor id.
 * getFirstMailSent can write as a side effect, backfilling the first mail time from the last one.
 */
package com.valtevex.common.shared.user.wrapper;

import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;
import com.valtevex.common.shared.xydrautils.StringSetWrapper;
import com.valtevex.common.shared.xydrautils.field.DateTimeFieldProperty;
import com.valtevex.common.shared.xydrautils.field.FieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import de.dalsano.p13n.shared.time.MiniDateTime;

import org.xydra.annotations.Template;

public class MetricUser extends BasedOnXWritableObject implements IBasedOnXWritableObject {

	private static final long serialVersionUID = 1L;

	public static FieldProperty<Long> _firstMailSent = new FieldProperty<Long>("firstMailSent", Long.class);
	public static FieldProperty<Long> _lastMailSent = new FieldProperty<Long>("lastMailSent", Long.class);

	/**
	 * Public, so other code can address the same stored fields directly by these descriptors.
	 */
	public static final FieldProperty<Long> _creationDate = new FieldProperty<Long>("_creationDate", Long.class);

	public static FieldProperty<String> _creationSource = new FieldProperty<String>("creationSource", String.class);

	public static final DateTimeFieldProperty _firstVisit = new DateTimeFieldProperty("firstVisit");

	public static final FieldProperty<Long> _firstWebVisit = new FieldProperty<Long>("firstWebVisit", Long.class);

	public static final FieldProperty<Long> _ga31bitId = new FieldProperty<Long>("ga31bitId", Long.class);

	public static final DateTimeFieldProperty _lastVisit = new DateTimeFieldProperty("lastVisit");

	public static FieldProperty<String> _promoCode = new FieldProperty<String>("promoCode", String.class);

	public static final FieldProperty<Integer> _sessionCount = new FieldProperty<Integer>("sessionCount", Integer.class);

	public MetricUser(IBasedOnXWritableObject proto) {
		super(proto);
	}

	@Template("creation date - timepoint when the user has been created")
	public long getCreationDate() {
		// Needs a stored value, because a null Long from getValue would throw NullPointerException
		// at longValue().
		return _creationDate.getValue(getXObject()).longValue();
	}

	public String getCreationSource() {
		return _creationSource.getValue(getXObject());
	}

	public MiniDateTime getFirstVisitDate() {
		return _firstVisit.getValue(getXObject());
	}

	public long getFirstWebVisitDate() {
		// Same unboxing rule as getCreationDate: an absent value cannot be returned as a primitive
		// long.
		return _firstWebVisit.getValue(getXObject()).longValue();
	}

	public long getGa31BitId() {
		// Auto-unboxing to long, so a null from getValue throws NullPointerException here.
		long id = _ga31bitId.getValue(getXObject());
		return id;

	}

	public MiniDateTime getLastVisitDate() {
		return _lastVisit.getValue(getXObject());
	}

	public String getPromoCode() {
		return _promoCode.getValue(getXObject());
	}

	public int getSessionCount() {
		// Unboxes to int, so an unset count fails with NullPointerException rather than reading as
		// 0.
		return _sessionCount.getValue(getXObject());
	}

	public void incrementSessionCount() {
		// Read, then write the count plus one (for example 4 becomes 5). Because it goes through
		// getSessionCount, an unset count fails the same way.
		int sessionCount = getSessionCount();
		_sessionCount.setValue(getActorId(), getXObject(), (sessionCount + 1));
	}

	public void setCreationDate(long creationDate) {
		_creationDate.setValue(getActorId(), getXWritableObject(), creationDate);
	}

	public void setCreationSource(String source) {
		_creationSource.setValue(getActorId(), getXObject(), source);

	}

	public void setFirstVisitDate(MiniDateTime dateOfFirstVisit) {
		_firstVisit.setValue(getActorId(), getXObject(), dateOfFirstVisit);
	}

	public void setFirstWebVisitDate(long dateOfFirstWebVisit) {
		_firstWebVisit.setValue(getActorId(), getXObject(), dateOfFirstWebVisit);
	}

	public void setGa31BitId(long ga31bitId) {
		_ga31bitId.setValue(getActorId(), getXObject(), ga31bitId);
	}

	public void setLastVisitDate(MiniDateTime dateOfLastVisit) {
		_lastVisit.setValue(getActorId(), getXObject(), dateOfLastVisit);
	}

	public void setPromoCode(String promoCode) {
		_promoCode.setValue(getActorId(), getXObject(), promoCode);
	}

	public StringSetWrapper asUserAgents() {
		// Each call builds a new StringSetWrapper over this object's "userAgents" field; no
		// wrapper is cached.
		return new StringSetWrapper(this, "userAgents");
	}

	public void setSessionCount(int sessionCount) {
		_sessionCount.setValue(getActorId(), getXObject(), sessionCount);
	}

	/**
	 * Falls back to the last mail sent date and stores it as first one if no
	 * first date is set yet.
	 */
	public long getFirstMailSent() {
		// Zero counts as unset. With first 0 and last 1500, the method stores 1500 as the first
		// time and returns it. With both 0, it returns 0 and writes nothing.
		long result = _firstMailSent.getValue(getXObject());
		if (result == 0) {
			result = getLastMailSent();
			if (result != 0) {
				// A getter that may write, so reading can record a change attributed to the
				// current actor id.
				setFirstMailSent(result);
			}
		}
		return result;
	}

	public long getLastMailSent() {
		return _lastMailSent.getValue(getXObject());
	}

	public void setLastMailSent(long lastMailSent) {
		_lastMailSent.setValue(getActorId(), getXObject(), lastMailSent);
	}

	public void setFirstMailSent(long firstMailSent) {
		_firstMailSent.setValue(getActorId(), getXObject(), firstMailSent);
	}

}

/*
 * Typed view over a user's writable object holding an admin comment and a schema version number.
 * Each is a getter/setter pair that reads from getXObject and writes with the base's actor id.
 */
package com.valtevex.common.shared.user.wrapper;

import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;
import com.valtevex.common.shared.xydrautils.field.FieldProperty;
import com.valtevex.common.shared.xydrautils.field.XIntegerFieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

public class ManagedUser extends BasedOnXWritableObject implements IBasedOnXWritableObject {

	private static final long serialVersionUID = 1L;

	private static FieldProperty<String> _adminComment = new FieldProperty<String>("adminComment", String.class);

	/**
	 * The schema version is an int field whose stored name carries a leading underscore.
	 */
	private static final XIntegerFieldProperty _schemaVersion = new XIntegerFieldProperty("_schemaVersion");

	public ManagedUser(IBasedOnXWritableObject proto) {
		super(proto);
	}

	public String getAdminComment() {
		return _adminComment.getValue(getXObject());
	}

	public int getSchemaVersion() {
		return _schemaVersion.getValue(getXObject());
	}

	public void setAdminComment(String adminComment) {
		_adminComment.setValue(getActorId(), getXObject(), adminComment);
	}

	public void setSchemaVersion(int version) {
		_schemaVersion.setValue(getActorId(), getXObject(), version);
	}

}

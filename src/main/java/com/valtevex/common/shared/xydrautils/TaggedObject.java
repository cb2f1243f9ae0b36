/*
 * Gives an object a set of string tags kept in its field named "tags". Adding and removing tags go
 * through one static StringSetFieldProperty shared by all instances, which receives the actor id
 * and the wrapped object. getTags reads the set again on every call, and hasTag checks membership
 * in that freshly read set.
 */
package com.valtevex.common.shared.xydrautils;

import com.valtevex.common.shared.xydrautils.field.StringSetFieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/** Sample of a typed XObject. */
public class TaggedObject extends BasedOnXWritableObject {
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger log = LoggerFactory.getLogger(TaggedObject.class);
	
	public TaggedObject(XWritableObject xo, XId actorId) {
		super(xo, actorId);
	}
	
	public TaggedObject(IBasedOnXWritableObject proto) {
		super(proto);
	}
	
	private static StringSetFieldProperty _tags = new StringSetFieldProperty("tags");
	
	public void addTag(String tag) {
		_tags.addToCollection(getActorId(), getXObject(), tag);
	}
	
	public Set<String> getTags() {
		return _tags.getValue(getXObject());
	}
	
	public boolean hasTag(String tag) {
		return getTags().contains(tag);
	}
	
	public void removeTag(String tag) {
		_tags.removeFromCollection(getActorId(), getXObject(), tag);
	}
}

/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof.impl.memory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.impl.XExistsRevWritableModel;

/**
 * A plain model state: objects in creation order and a revision number. Changing it does not
 * change revisions; set them explicitly. GWT-translatable.
 */
public class SimpleModel implements XExistsRevWritableModel, Serializable {

	private static final long serialVersionUID = 1L;

	private final XAddress address;

	private final Map<XId, SimpleObject> objects = new LinkedHashMap<XId, SimpleObject>();

	private long revisionNumber;

	/** An empty model in revision 0 */
	public SimpleModel(final XAddress address) {
		this(address, 0);
	}

	public SimpleModel(final XAddress address, final long revisionNumber) {
		this.address = address;
		this.revisionNumber = revisionNumber;
	}

	@Override
	public XAddress getAddress() {
		return this.address;
	}

	@Override
	public XId getId() {
		return this.address.getModel();
	}

	@Override
	public long getRevisionNumber() {
		return this.revisionNumber;
	}

	@Override
	public void setRevisionNumber(final long revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	@Override
	public boolean isEmpty() {
		return this.objects.isEmpty();
	}

	@Override
	public Iterator<XId> iterator() {
		return this.objects.keySet().iterator();
	}

	@Override
	public boolean hasObject(final XId objectId) {
		return this.objects.containsKey(objectId);
	}

	@Override
	public SimpleObject getObject(final XId objectId) {
		return this.objects.get(objectId);
	}

	@Override
	public SimpleObject createObject(final XId objectId) {
		SimpleObject object = this.objects.get(objectId);
		if (object == null) {
			object = new SimpleObject(Base.resolveObject(this.address, objectId));
			this.objects.put(objectId, object);
		}
		return object;
	}

	@Override
	public boolean removeObject(final XId objectId) {
		return this.objects.remove(objectId) != null;
	}

	@Override
	public String toString() {
		return this.address + "[rev " + this.revisionNumber + "]" + this.objects.values();
	}

}

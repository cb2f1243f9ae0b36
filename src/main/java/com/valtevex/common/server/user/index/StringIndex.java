package com.valtevex.common.server.user.index;

import com.valtevex.common.shared.xydrautils.XidIndex;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.index.iterator.AbstractTransformingIterator;
import org.xydra.store.session.SessionModel;

public abstract class StringIndex {

	private final XidIndex index;

	protected abstract XId getIndexObjectId();

	/**
	 * Calls the abstract getIndexObjectId before subclass fields are set, so implementations must
	 * return a static constant. Creates the index object if the model lacks it.
	 */
	public StringIndex(SessionModel sessionModel) {
		sessionModel.loadObject(getIndexObjectId());

		XWritableObject object = sessionModel.getObject(getIndexObjectId());
		if (object == null) {
			object = sessionModel.createObject(getIndexObjectId());
		}
		this.index = new XidIndex(object);

	}

	/**
	 * Transform the indexed String to some value which will be stored as a key
	 * in the index
	 * 
	 * @param string to be stored
	 * @return a corresponding XId to be associated with the userId value
	 */
	public abstract XId toIndexKey(String string);

	public boolean contains(String string) {
		return this.index.contains(toIndexKey(string));
	}

	public void deindex(String string) {
		this.index.deindex(toIndexKey(string));
	}

	public void index(String string, XId userId) {
		this.index.index(toIndexKey(string), userId);
	}

	/**
	 * @param string
	 * @return the {@link XId userId} of the {@link SharedBaseUser}, if it already
	 *         exists, and null otherwise
	 */
	public XId lookup(String string) {
		// Only lookup rejects null and empty strings; contains, index and deindex pass them
		// straight to toIndexKey.
		assert string != null : "lookup string is null";
		assert !string.equals("");
		return getValue(toIndexKey(string));
	}

	public XId getValue(XId keyId) {
		return this.index.lookupID(keyId);
	}

	/**
	 * The second array is deindexed first, then the third is indexed under userId, so a string in
	 * both ends up indexed.
	 */
	public void batchUpdate(XId userId, String[] toIndex, String[] toDeIndex) {
		for (String stringAdressToDeindex : toIndex) {
			deindex(stringAdressToDeindex);
		}

		for (String stringAdressToIndex : toDeIndex) {
			index(stringAdressToIndex, userId);
		}
	}

	/** Wipe the whole index */
	public void clear() {
		this.index.clear();
	}

	public Iterator<XId> keyIterator() {
		return this.index.keyIterator();
	}

	public Iterator<XId> valueIterator() {
		return new AbstractTransformingIterator<XId, XId>(keyIterator()) {

			@Override
			public XId transform(XId in) {
				return StringIndex.this.getValue(in);
			}

		};

	}

}

/*
 * Gives subclasses a toString that prints their sorted dump.
 */
package de.dalsano.datafiles.store;

abstract class AbstractDataMapStore implements IDataMapStore {

	@Override
	public String toString() {
		return DataMapStoreTools.dump(this);
	}

}

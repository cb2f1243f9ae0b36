/*
 * Exposes an object's creation and modification record.
 */
package de.dalsano.cmodel.fact;

public interface IHasChangeData {

	public IChangeData getChangeData();

}

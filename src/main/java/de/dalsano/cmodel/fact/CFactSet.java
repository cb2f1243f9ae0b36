/*
 * Combines fact reading, writing and indexing with a replaceable, writable context model.
 */
package de.dalsano.cmodel.fact;

/**
 * Adds:
 * <p>
 * transactions ? (sub-interface?), setContextModel
 */
public interface CFactSet extends CFactSource, CFactSink, CFactIndex {

	public CFactSet getWritableContextModel();

	public void setContextModel(CFactSet contextModel);

}

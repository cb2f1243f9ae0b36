/*
 * Joins reading, writing and lookup by id of symbols in one type.
 */
package de.dalsano.cmodel.fact;

public interface CSymbolSet extends CSymbolSource, CSymbolSink, CSymbolIndex {

}

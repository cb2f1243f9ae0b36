/*
 * Fact source with nothing in it: all three iterators are empty, there is no context model, and
 * change data is the shared dummy record. Only the id passed in tells one instance from another.
 */
package de.dalsano.cmodel.fact.impl;

import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IChangeData;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class EmptySource implements CFactSource {

	private static final Logger log = LoggerFactory.getLogger(EmptySource.class);

	private final XId id;

	public EmptySource(final XId id) {
		this.id = id;
	}

	@Override
	public Iterator<CTriple> getTriples() {
		return Iterators.none();
	}

	@Override
	public XId getId() {
		return this.id;
	}

	/**
	 * Logs at info level rather than returning text, and returns an empty string.
	 */
	@Override
	public String dump() {
		log.info("Empty source");
		return "";
	}

	@Override
	public IChangeData getChangeData() {
		return ChangeDataImpl.DUMMY;
	}

	@Override
	public String toDebugString() {
		return "EMPTY_SOURCE";
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return Iterators.none();
	}

	@Override
	public Iterator<CEntity> getEntities() {
		return Iterators.none();
	}

	/**
	 * Null, not an empty source, so callers have to check for it.
	 */
	@Override
	public CFactSource getContextModel() {
		return null;
	}

}

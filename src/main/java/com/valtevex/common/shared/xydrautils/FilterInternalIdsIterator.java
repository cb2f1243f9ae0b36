/*
 * Wraps an iterator of ids and passes on only those that XydraConventions.isInternal rejects, that
 * is, ids whose string form does not start with an underscore.
 */
package com.valtevex.common.shared.xydrautils;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.iterator.AbstractFilteringIterator;

/** Skips internal ids (see {@link XydraConventions#isInternal(XId)}). */
public class FilterInternalIdsIterator extends AbstractFilteringIterator<XId> implements
        Iterator<XId> {
	
	public FilterInternalIdsIterator(Iterator<XId> base) {
		super(base);
	}
	
	@Override
	protected boolean matchesFilter(XId entry) {
		return !XydraConventions.isInternal(entry);
	}
	
}

package de.dalsano.cmodel.fact;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;

public class Sources {

	/**
	 * returns all triples from me and from my ancestors - the iterator runs
	 * first over my ancestor's triples, then over mine.
	 * 
	 * @param source
	 * @return my all triples (meta..meta..)
	 */
	public static Iterator<CTriple> getTriplesSortedByModellingLayer(
			final CFactSource source) {
		// Each context model is inserted at the front, so the outermost ancestor comes first. For
		// a source A whose context is B, whose context is C, the order is C, B, A.
		List<CFactSource> sourcesInOrder = new LinkedList<CFactSource>();
		sourcesInOrder.add(0, source);
		CFactSource meta = source.getContextModel();
		while (meta != null) {
			sourcesInOrder.add(0, meta);
			meta = meta.getContextModel();
		}
		// Triples are fetched lazily, one source at a time, as the cascade reaches it.
		return Iterators.cascade(sourcesInOrder.iterator(),
				new ITransformer<CFactSource, Iterator<CTriple>>() {
					@Override
					public Iterator<CTriple> transform(CFactSource in) {
						return in.getTriples();
					}
				});
	}

}

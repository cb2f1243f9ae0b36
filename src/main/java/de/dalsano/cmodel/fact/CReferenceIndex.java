package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

import org.xydra.base.XId;

public interface CReferenceIndex {

	/**
	 * Adds the {@link XId} to the index using the {@link XId} in the brec given
	 * by its hashcode()-
	 */
	public void indexReference(CBrowserRenderableContent content, XId id);

	public void deIndexReference(CBrowserRenderableContent content, XId id);

	/**
	 * @param ref
	 *            A brec to search for or to add a new reference to with given
	 *            {@link XId} (if reference is not present in the set).
	 * @return For RecID_evaluate_1.rex: For brec=1,2,3,4 it will be 1; for
	 *         brec=2 it will be valueOf(1) even if the brec with uses h:1 was
	 *         never used to add a reference again.
	 * @Overflow_Risk see usages
	 */
	public XId searchIdByReferenceContent(CBrowserRenderableContent ref);

	public void clear();

}

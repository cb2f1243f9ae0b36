package de.dalsano.mybase.model.visual;

import de.dalsano.cmodel.fact.CSymbol;

import java.util.Set;

import org.xydra.base.XId;

public interface VisualLink extends CSymbol, VisualThing {

	/**
	 * @return the set of sources (always one source in an RDF model, more in
	 *         visualisations) for this property
	 */
	Set<XId> getSourceVisualThingIds();

	/**
	 * Identifies the property that this link shows.
	 */
	XId getPropertyId();

	/**
	 * @return the set of targets.
	 */
	Set<XId> getTargetVisualThingIds();

}

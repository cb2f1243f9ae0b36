package de.dalsano.mybase.model.api;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.names.NameIndex;
import de.dalsano.mybase.model.search.ItemContentIndex;
import de.dalsano.mybase.model.search.PropertyContentIndex;
import de.dalsano.mybase.model.search.SearchEngine;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.triplerules.IRuleEngine;

import org.xydra.base.XId;
import org.xydra.core.model.XModel;
import org.xydra.index.ITripleIndex;

/**
 * The MyBase model is an index around {@link IItemSet} and contains everything
 * that has to be recomputed if open-world schema or configuration data is
 * updated.
 *
 * Not included are things that have to be recomputed when access-restrictions
 * (access control) change.
 *
 *
 */
public interface IMyBase {

	/**
	 * Adds built-in items, then axioms, into the item set, reporting timing to the progress
	 * reporter.
	 */
	void addBuiltInsToItemSet(IoProgressReporter progressReporter);

	/*
	 * TODO method names should agree with subsystem names and field names
	 *
	 * TODO find a nicer name than MyBase.. should reflect that this is *all*
	 * stuff thats 1) persistent 2) has to be updated during open-world schema
	 * changes
	 */

	/**
	 * Don't do clear() with synchronization, or you'll get into a deadlock.
	 */
	void clear();

	/**
	 * Resolves item content by XId for text search.
	 */
	IContentResolver<XId> contentResolver();

	/**
	 * Bus the item set and content indexes are wired to.
	 */
	EventBus eventBus();

	/**
	 * @return the 'inner' Xydra model for storage
	 */
	XModel getXModel();

	/**
	 * Inference model whose base triple index backs the item set.
	 */
	IInfModel infModel();

	IItemSet itemSet();

	/**
	 * The name-index is for mapping between instance-IDs and human names.
	 *
	 * An *instance-ID* is a system-wide, globally unique ID for an instance in
	 * the database. IDs in Xydra are derived from UUIDs. Instance-IDs thus need
	 * not appear anywhere in user dialogs. Command-line interaction should be
	 * confined to developer tools.
	 *
	 * An *instance-Name* is a system-wide, unique index name given by a user to
	 * an item. Instance-names should not be encoded in a way that results in a
	 * very long name. Theoretically, UIs must be able to show names as
	 * hyperlinks (in browsers, URL length is limited to 2048 chars on most).
	 * But UIs may also refer to instances by their instance-IDs or by other
	 * means.
	 *
	 * An *instance-label* is a human-readable, shortened representation of an
	 * item... something like a foreign language name. Unlike instance-IDs,
	 * instance-labels *can* appear in UIs and are also guaranteed to be
	 * syntactically safe for the usual processing pipelines involved. For
	 * instance, an XML or Turtle RDF file with labels present should also work
	 * reasonably well when tab-completion and autocompletion are applied by a
	 * UI.
	 *
	 * Issues with names and labels: since names have to be globally unique,
	 * they have to be handled by the model and so this service is part of the
	 * CDS model. Maybe also labels should be modeled as properties.
	 *
	 */
	NameIndex nameIndex();

	/**
	 * Rule engine of the inference model.
	 */
	IRuleEngine<XId, XId, XId> ruleEngine();

	SearchEngine searchEngine();

	/**
	 * Triple index of the item set, not the inferred one.
	 */
	ITripleIndex<XId, XId, XId> tripleIndex();

	/**
	 * Statistics that callers use for query planning and reports.
	 */
	ITripleStats tripleStats();

	ItemContentIndex itemContentIndex();

	/**
	 * Manager that all MyBase indexes register with and are computed through.
	 */
	IndexManager indexManager();

	PropertyContentIndex propertyContentIndex();
}

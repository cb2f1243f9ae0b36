/*
 * Collects relation/target pairs for one item into three indexes (base, inferred forward, inferred
 * backward), then turns them into a sorted tree of relations with their targets for display.
 * Callers feed pairs through indexBaseStatement and indexInfd and then call toRenderRelatedItems.
 * indexInfd only skips pairs already indexed as base, so base pairs must be indexed first for that
 * skip to take effect. Labels for relations and targets come from the IMyBase item set, falling
 * back to the id text.
 */
package de.dalsano.mybase.model.api.render;

import com.google.common.collect.Sets;

import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.Iterator;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.impl.SmallEntrySetFactory;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Gather and sort overview data of what's relevant to be displayed for a set of
 * relations and targets.
 */
public class RelatedItems {

	private static final Logger log = LoggerFactory.getLogger(RelatedItems.class);

	/**
	 * The root drops the new entry when one with the same id and inverse flag is already held, so
	 * the infd flag of the first added entry wins.
	 */
	private static void addToPreHtml(IMyBase myBase, RelatedItemsTreeRoot preHtml, XId relId, boolean infd, boolean inverse) {
		String content = getContent(myBase, relId);
		RenderRel renderRelBase = new RenderRel(relId, content, infd, inverse);
		preHtml.add(renderRelBase);
	}

	private static void addToRenderRel(IMyBase myBase, RenderRel rr, XId targetId, boolean infd) {
		String content = getContent(myBase, targetId);
		RenderTarget rt = new RenderTarget(targetId, content, infd);
		rr.targets.add(rt);
	}

	/**
	 * Label is the item's display string, or the id text when the item is unknown or has no
	 * display string; only the latter case logs a warning.
	 */
	private static String getContent(IMyBase myBase, XId itemId) {
		assert myBase != null;
		assert itemId != null;
		IItem item = myBase.itemSet().getItemById(itemId);
		if (item == null) {
			return itemId.toString();
		}
		String content = item.getDisplayString();
		if (content == null) {
			log.warn("No content for item '" + itemId + "'");
			content = itemId.toString();
		}
		return content;
	}

	/**
	 * Base statements (independent of inference) pointing to target XY from rel ZZ.
	 */
	public SerializableMapSetIndex<XId, XId> relTargetBaseStatements = new SerializableMapSetIndex<>(new SmallEntrySetFactory());

	/**
	 * Inferred statements pointing from target XY from rel ZZ (target being object).
	 */
	public SerializableMapSetIndex<XId, XId> relTargetInfdBackwards = new SerializableMapSetIndex<>(new SmallEntrySetFactory());

	/**
	 * Inferred statements pointing from target XY from rel ZZ (target being subject).
	 */
	public SerializableMapSetIndex<XId, XId> relTargetInfdForwards = new SerializableMapSetIndex<>(new SmallEntrySetFactory());

	/**
	 * Example: base keys {a}, forward keys {a, b} and backward keys {c} give {b, c}.
	 */
	private Set<XId> calculateAllOnlyInfdRelations() {
		/* relations that occur in inferred statements but in no base statement */
		Set<XId> onlyInfdRels = Sets.newHashSet(this.relTargetInfdForwards.keySet());
		onlyInfdRels.addAll(this.relTargetInfdBackwards.keySet());
		onlyInfdRels.removeAll(this.relTargetBaseStatements.keySet());
		return onlyInfdRels;
	}

	public void indexBaseStatement(XId rel, XId target) {
		relTargetBaseStatements.index(rel, target);
	}

	/**
	 * A pair already indexed as a base statement under the same relation is dropped, so that
	 * target is listed once and as not inferred.
	 */
	public void indexInfd(XId rel, XId target, boolean inverse) {
		if (!relTargetBaseStatements.contains(rel, target)) {
			if (inverse) {
				relTargetInfdBackwards.index(rel, target);
			} else {
				relTargetInfdForwards.index(rel, target);
			}
		}
	}

	/**
	 * Builds the tree in order: entries from base, forward and backward keys, then an optional
	 * forced entry, then targets per entry, then sorting; forcedRelationId may be null.
	 */
	public RelatedItemsTreeRoot toRenderRelatedItems(IMyBase myBase, XId forcedRelationId) {
		RelatedItemsTreeRoot preHtml = new RelatedItemsTreeRoot();

		Set<XId> onlyInfdRels = calculateAllOnlyInfdRelations();

		/* non-inverse relations */
		Iterator<XId> baseIterator = this.relTargetBaseStatements.keyIterator();
		while (baseIterator.hasNext()) {
			XId relId = baseIterator.next();

			boolean infd = false;
			boolean inverse = false;

			addToPreHtml(myBase, preHtml, relId, false, false);
		}

		/* forward inferred relations */
		Iterator<XId> forwardIterator = this.relTargetInfdForwards.keyIterator();
		while (forwardIterator.hasNext()) {
			XId inverseRelId = forwardIterator.next();
			// A forward relation that also has base statements is already in the root as
			// non-inferred, so this add is dropped; otherwise the relation is inferred-only and
			// flagged so.
			boolean infd = onlyInfdRels.contains(inverseRelId);
			boolean inverse = false;
			addToPreHtml(myBase, preHtml, inverseRelId, infd, false);
		}

		/* backward/inverse relations */
		Iterator<XId> backwardIterator = this.relTargetInfdBackwards.keyIterator();

		while (backwardIterator.hasNext()) {
			XId relId = backwardIterator.next();

			// reverse relation with a pretty name, if known
			XId inverseRelId = MyBases.getSingleInverse(myBase, relId);
			XId renderRelId;
			boolean inverse;
			// With a single known inverse, the entry is shown under that inverse id as a normal
			// relation, otherwise under its own id with the inverse flag; e.g. backward key r with
			// inverse q gives entry (q, non-inverse).
			if (inverseRelId != null) {
				renderRelId = inverseRelId;
				inverse = false;
			} else {
				renderRelId = relId;
				inverse = true;
			}
			boolean infd = onlyInfdRels.contains(renderRelId);

			addToPreHtml(myBase, preHtml, renderRelId, infd, inverse);
		}

		// Guarantees a non-inverse entry for the forced relation, even one with no targets.
		if (forcedRelationId != null) {
			// check that we have forcedRelationId as relationId non-inverted

			boolean foundForcedRelation = false;

			for (RenderRel renderRel : preHtml.getRels()) {
				if (renderRel.id.equals(forcedRelationId) && !renderRel.isInverse()) {
					foundForcedRelation = true;
					break;
				}
			}

			if (!foundForcedRelation) {
				boolean infd = false;
				boolean inverse = false;

				addToPreHtml(myBase, preHtml, forcedRelationId, false, false);
			}

		}

		/* Add targets to each relation */
		for (RenderRel renderRel : preHtml.getRels()) {

			// Inverse entries take targets only from the backward index; non-inverse entries take
			// base targets (infd false) then forward targets (infd true), all looked up by the
			// entry's own id.
			if (renderRel.isInverse()) {
				IEntrySet<XId> infdSet = this.relTargetInfdBackwards.lookup(renderRel.id);
				if (infdSet != null) {
					boolean infd = true;
					for (XId targetId : infdSet) {
						addToRenderRel(myBase, renderRel, targetId, infd);
					}
				}
			} else {
				IEntrySet<XId> baseSet = this.relTargetBaseStatements.lookup(renderRel.id);
				if (baseSet != null) {
					boolean infd = false;
					for (XId targetId : baseSet) {
						addToRenderRel(myBase, renderRel, targetId, infd);
					}
				}

				IEntrySet<XId> infdSet = this.relTargetInfdForwards.lookup(renderRel.id);
				if (infdSet != null) {
					boolean infd = true;
					for (XId targetId : infdSet) {
						addToRenderRel(myBase, renderRel, targetId, infd);
					}
				}
			}

			renderRel.sort();
		}

		// Relations sort by label, an inverse entry before a non-inverse one with the same label.
		preHtml.sort();

		return preHtml;
	}

}

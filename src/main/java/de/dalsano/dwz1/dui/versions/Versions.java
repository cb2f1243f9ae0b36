/*
 * Turns a change summary of a model into a VersionSummary for display. Each changed object is
 * classified by its type value as an item, a property or a statement. Its change kind (added,
 * removed or neutral) then picks the list it joins. Old state comes from objects that XydraWrapper
 * rebuilds from the summary, with the flag set to true, while new state is read from xmodel.
 * Objects of any other type are skipped.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.XydraUtils;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.impl.xydra.XydraWrapper;

import java.util.Iterator;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.impl.memory.SimpleObject;
import org.xydra.base.value.XValue;
import org.xydra.core.model.delta.ChangeSummaryType;
import org.xydra.core.model.delta.SummaryModel;
import org.xydra.core.model.delta.SummaryObject;

public class Versions {

	/**
	 * xmodel supplies the current state, summaryModel lists the changed objects with their change
	 * type, and itemSet turns statement parts into display strings.
	 */
	public static VersionSummary toVersionSummary(XReadableModel xmodel, IItemSet itemSet, SummaryModel summaryModel) {

		VersionSummary versionSummary = new VersionSummary();

		Iterator<Map.Entry<XId, SummaryObject>> objectIt = summaryModel.getChildren();
		while (objectIt.hasNext()) {
			Map.Entry<XId, SummaryObject> entry = objectIt.next();
			XId objectId = entry.getKey();
			SummaryObject summaryObject = entry.getValue();
			assert summaryObject != null;

			XValue typeValue = XydraWrapper.getTypeValue(xmodel, objectId, summaryObject);
			// The type found for this object chooses the branch below.
			VocabularyCModel.Type type = XydraWrapper.getType(typeValue);
			ChangeSummaryType cst = summaryObject.getChangeSummaryType();

			switch (type) {
			case Item:
				VersionSummaryItem versionSummaryItem = new VersionSummaryItem();

				CBrowserRenderableContent newContent = null;
				CBrowserRenderableContent oldContent = null;
				switch (cst) {
				// Neutral means the item still exists but changed. Both the old content (flag
				// true) and the new content (flag false) are built, and the item joins
				// changedItems.
				case Neutral:
					oldContent = XydraWrapper.toBrec(xmodel, summaryObject, objectId, true);
					newContent = XydraWrapper.toBrec(xmodel, summaryObject, objectId, false);
					assert oldContent != null || newContent != null;
					versionSummary.changedItems.add(versionSummaryItem);
					versionSummaryItem.oldName = Contents.toString(oldContent);
					versionSummaryItem.newName = Contents.toString(newContent);
					break;
				case Added:
					newContent = XydraWrapper.toBrec(xmodel, summaryObject, objectId, false);
					// An added item whose new content is null is left out of the summary entirely.
					if (newContent != null) {
						versionSummary.addedItems.add(versionSummaryItem);
						versionSummaryItem.newName = Contents.toString(newContent);
					}
					break;
				case Removed:
					// A removed item is always listed, with only oldName set, so it renders as
					// just its old name.
					versionSummary.removedItems.add(versionSummaryItem);
					oldContent = XydraWrapper.toBrec(xmodel, summaryObject, objectId, true);
					versionSummaryItem.oldName = Contents.toString(oldContent);
					break;
				}

				break;
			case Property:

				VersionSummaryProperty versionSummaryProperty = new VersionSummaryProperty();

				XReadableObject xo = xmodel.getObject(objectId);
				// Removed and changed objects need a reconstructed old object; for added objects
				// oldObject stays null.
				boolean remove = cst == ChangeSummaryType.Removed;
				SimpleObject oldObject = null;
				if (remove || cst == ChangeSummaryType.Neutral)
					oldObject = XydraWrapper.toSimpleObject(xmodel, objectId, xo, summaryObject, true);

				switch (cst) {
				case Added:
					versionSummary.addedProperties.add(versionSummaryProperty);
					// An added property needs only its current content value.
					versionSummaryProperty.newValue = XydraUtils.getFieldValue(xo,
							VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					break;
				// This reads the old value from the reconstructed oldObject.
				case Neutral:
					versionSummary.changedProperties.add(versionSummaryProperty);
					versionSummaryProperty.oldValue = XydraUtils.getFieldValue(oldObject,
							VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					versionSummaryProperty.newValue = XydraUtils.getFieldValue(xo,
							VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					break;
				case Removed:
					versionSummary.removedProperties.add(versionSummaryProperty);
					// A removed property takes its value from the rebuilt old object.
					versionSummaryProperty.oldValue = XydraUtils.getFieldValue(oldObject,
							VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					break;
				}

				break;

			case Statement:
				VersionSummaryStatement versionSummaryStatement = new VersionSummaryStatement();

				xo = xmodel.getObject(objectId);
				remove = cst == ChangeSummaryType.Removed;
				XReadableObject lookupObject;
				// Only a removed statement needs its old state rebuilt; the others read their
				// fields from the current object.
				if (remove) {
					SimpleObject simpleObject = XydraWrapper.toSimpleObject(xmodel, objectId, xo, summaryObject,
							remove);
					lookupObject = simpleObject;
				} else {
					lookupObject = xo;
				}
				assert lookupObject != null;

				// Each of the three fields must hold an XId, which is resolved to its display
				// string in the item set.
				versionSummaryStatement.s = getFieldValueAsItemContent(itemSet, lookupObject,
						VocabularyItemSet.PROP_STMT_SUBJECT);
				versionSummaryStatement.p = getFieldValueAsItemContent(itemSet, lookupObject,
						VocabularyItemSet.PROP_STMT_PREDICATE);
				versionSummaryStatement.o = getFieldValueAsItemContent(itemSet, lookupObject,
						VocabularyItemSet.PROP_STMT_OBJECT);

				// Only Added and Removed lead to a list here, so a Neutral statement is resolved
				// but not added to the summary.
				switch (cst) {
				case Added:
					versionSummary.addedStatements.add(versionSummaryStatement);
					break;
				case Removed:
					versionSummary.removedStatements.add(versionSummaryStatement);
					break;
				}

				break;

			default:
				break;
			}
		}

		return versionSummary;
	}

	/**
	 * Reads a field that must hold an XId and returns the item set's display string for it. A
	 * value of any other type fails the cast with a ClassCastException.
	 */
	private static String getFieldValueAsItemContent(IItemSet itemSet, XReadableObject readableObject,
			XId fieldId) {
		assert readableObject != null;
		XValue v = XydraUtils.getFieldValue(readableObject, fieldId);
		assert v != null;
		XId id = (XId) v;
		return Items.getDisplayString(itemSet, id);
	}

}

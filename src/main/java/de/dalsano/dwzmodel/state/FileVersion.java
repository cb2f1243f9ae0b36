/*
 * Turns a run of change-log events, gathered from one or more actors over a time span, into one
 * displayable version with an HTML summary. The constructor records the first timestamp and actor,
 * but the event list stays null until setEvents is called, so getRev, getRevStart, mergeIn and
 * getSummary all need setEvents first. mergeIn widens the time span and pools events and actors
 * from another version of the same change log. getSummary takes the revision range from the events
 * and has the summarizer build a model for it. summarize then counts and lists each changed object
 * by its type.
 */
package de.dalsano.dwzmodel.state;

import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.impl.xydra.XydraWrapper;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.HumanReadableText;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.change.XEvent;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XChangeLog;
import org.xydra.core.model.delta.ChangeSummaryType;
import org.xydra.core.model.delta.Summarizer;
import org.xydra.core.model.delta.SummaryModel;
import org.xydra.core.model.delta.SummaryObject;
import org.xydra.core.serialize.xml.XmlEncoder;

public class FileVersion {

	public Set<XId> actorIds = new HashSet<>();

	private final XChangeLog changeLog;

	private List<XEvent> events;

	public long timestampStart;

	public long timestampEnd;

	private final IMyBase myBase;

	/**
	 * Start and end both begin at the one timestamp and grow only through mergeIn.
	 */
	public FileVersion(IMyBase myBase, XChangeLog changeLog, long timestamp, XId actorId) {
		this.myBase = myBase;
		this.changeLog = changeLog;
		this.timestampStart = timestamp;
		this.timestampEnd = timestamp;
		actorIds.add(actorId);
	}

	/**
	 * Widens this version to cover both, e.g. [100,200] merged with [150,300] gives [100,300]. The
	 * other version's events are appended to this version's own list object, so whoever passed
	 * that list to setEvents sees the change.
	 */
	public void mergeIn(FileVersion other) {
		assert other.changeLog == this.changeLog;

		this.timestampStart = Math.min(this.timestampStart, other.timestampStart);
		this.timestampEnd = Math.max(this.timestampEnd, other.timestampEnd);

		this.events.addAll(other.events);
		this.actorIds.addAll(other.actorIds);
	}

	@Override
	public String toString() {
		return "rev=" + getRev() + ";time=" + this.timestampStart;
	}

	/**
	 * Highest revision number among the events; an empty list yields 0.
	 */
	public long getRev() {
		long rev = 0;
		for(XEvent e : this.events) {
			rev = Math.max(rev, e.getRevisionNumber());
		}
		return rev;
	}

	/**
	 * Lowest revision number among the events; an empty list yields Long.MAX_VALUE, so the range
	 * passed to summarize would then run from MAX_VALUE to 0.
	 */
	public long getRevStart() {
		long rev = Long.MAX_VALUE;
		for(XEvent e : this.events) {
			rev = Math.min(rev, e.getRevisionNumber());
		}
		return rev;
	}

	public String getSummary(@SuppressWarnings("unused") long minRev) {

		XReadableModel baseSnapshotModel = null;

		// A null base snapshot is handed to the summarizer together with the revision range
		// spanned by this version's events.
		Summary summary = summarize(myBase, changeLog, baseSnapshotModel, getRevStart(), getRev());

		final int numberOfAddRemove = summary.getNumberOfChanges();
		// The span is shown only when it is longer than one minute, e.g. start 0 and end 90000
		// adds " in " plus the formatted 90000 ms. Both raw timestamps are also kept in an HTML
		// comment inside the header.
		final long versionTimespan = this.timestampEnd - this.timestampStart;
		final long ONE_MINUTE = 60000;

		String header_safeHtml = "Version " + getRev() + " (" + numberOfAddRemove
				+ " add/removes" + (versionTimespan > ONE_MINUTE ? " in " + HumanReadableText.niceTimespan(versionTimespan) : "") + "<!-- start: " + this.timestampStart + " end: " + this.timestampEnd + " -->" + ") " + summary.toString();
		String details_safeHtml = summary.string_safeHtml;
		// A chevron is shown only when at least one change was counted. More than 15 changes start
		// collapsed with a down chevron, e.g. 16 gives collapsed and "down", 3 gives expanded and
		// "up", 0 gives an empty class.
		boolean canCollapseExpand = numberOfAddRemove > 0;
		boolean collapsed = numberOfAddRemove > 15;

		return "<div class='revision'>\n" +
		        "  <div class='header'>" + header_safeHtml + "&nbsp;<span style='text-align:right;' class='"
		                + (canCollapseExpand ? "glyphicon glyphicon-chevron-" + (collapsed ? "down" : "up") + "" : "") + "'></span></div>\n"
		        + "  <div class='version-details" + (collapsed ? " collapsed" : "") + "'>" + details_safeHtml + "</div>\n" + "</div>";
	}

	/**
	 * Holds add and remove counts for items, properties and statements, plus the HTML detail list
	 * that summarize builds.
	 */
	static class Summary {

		int itemAdded = 0;

		int itemRemoved = 0;

		int propAdded = 0;

		int propRemoved = 0;

		int stmtAdded = 0;

		int stmtRemoved = 0;

		private String string_safeHtml;

		public Summary() {
		}

		public int getNumberOfChanges() {

			return this.itemAdded + this.itemRemoved +
			        this.propAdded + this.propRemoved +
			        this.stmtAdded + this.stmtRemoved;
		}

		public void setSummaryString(String string_safeHtml) {
			this.string_safeHtml = string_safeHtml;
		}

		/**
		 * Builds plain text such as " Items: 2 added, 1 removed. Statements: 3 added." A kind is
		 * left out entirely when both of its counts are zero, and the comma appears only when both
		 * counts are positive.
		 */
		@Override
		public String toString() {
			StringBuilder summaryText = new StringBuilder();
			if(this.itemAdded > 0 || this.itemRemoved > 0) {
				summaryText.append(" Items: ");
				if(this.itemAdded > 0) {
					summaryText.append(this.itemAdded);
					summaryText.append(" added");
					if(this.itemRemoved > 0) {
						summaryText.append(", ");
					}
				}
				if(this.itemRemoved > 0) {
					summaryText.append(this.itemRemoved);
					summaryText.append(" removed");
				}
				summaryText.append(".");
			}
			if(this.propAdded > 0 || this.propRemoved > 0) {
				summaryText.append(" Properties: ");
				if(this.propAdded > 0) {
					summaryText.append(this.propAdded);
					summaryText.append(" added");
					if(this.propRemoved > 0) {
						summaryText.append(", ");
					}
				}
				if(this.propRemoved > 0) {
					summaryText.append(this.propRemoved);
					summaryText.append(" removed");
				}
				summaryText.append(".");
			}
			if(this.stmtAdded > 0 || this.stmtRemoved > 0) {
				summaryText.append(" Statements: ");
				if(this.stmtAdded > 0) {
					summaryText.append(this.stmtAdded);
					summaryText.append(" added");
					if(this.stmtRemoved > 0) {
						summaryText.append(", ");
					}
				}
				if(this.stmtRemoved > 0) {
					summaryText.append(this.stmtRemoved);
					summaryText.append(" removed");
				}
				summaryText.append(".");
			}
			return summaryText.toString();
		}
	}

	/**
	 * Walks every changed object in the summary model and reads its type attribute. It raises the
	 * matching counter and appends one HTML list entry per object. Objects with no type value are
	 * neither counted nor listed.
	 */
	private static Summary summarize(IMyBase myBase, XChangeLog changeLog,
	        XReadableModel baseSnapshotModel, long first, long last) {
		Summary summary = new Summary();
		SummaryModel sm = Summarizer.createSummaryModel(changeLog, baseSnapshotModel, first, last);

		IEntity2Href entity2Href = DwzModel.getEntity2Href();

		StringBuilder b_safeHtml = new StringBuilder();
		Iterator<Map.Entry<XId, SummaryObject>> oIt = sm.getChildren();
		while(oIt.hasNext()) {
			Map.Entry<XId, SummaryObject> entry = oIt.next();
			SummaryObject so = entry.getValue();
			// The removed flag is passed to every field lookup for this object, so removed and
			// added objects are read the same way.
			boolean remove = so.getChangeSummaryType() == ChangeSummaryType.Removed;

			XValue typeValue = so.getFieldValue(null, VocabularyCModel.ATTRIBUTE_TYPE, remove);
			if(typeValue != null) {
				VocabularyCModel.Type type = XydraWrapper.getType(typeValue);
				switch(type) {
				case Item:
					if(remove)
						summary.itemRemoved++;
					else
						summary.itemAdded++;
					// With no content, the item is labelled by its quoted id. The text is
					// XML-encoded before it goes into the link.
					String contentStr = getContent(so, remove);
					if(contentStr == null) {
						contentStr = "'" + so.getId() + "'";
					}
					b_safeHtml.append("<li class='item " + toCssClass(so
					                .getChangeSummaryType()) + "'>" + "<a href='"
					                + entity2Href.getViewItemUrl(so.getId()) + "'>"
					                + XmlEncoder.encode(contentStr) + "</a>" + "</li>\n");
					break;
				case Property:
					if(remove)
						summary.propRemoved++;
					else
						summary.propAdded++;
					// The property is counted even when it has no content. In that case the bare
					// text NULL is appended in place of a list entry.
					String content = getContent(so, remove);
					if(content != null) {
						b_safeHtml.append("<li class='property " + toCssClass(so
						                .getChangeSummaryType()) + "'>");

						b_safeHtml.append("<span class='property-key'>");
						XValue p = so.getFieldValue(null, VocabularyItemSet.PROP_STMT_PREDICATE, remove);
						// The predicate value is cast to an id and resolved to an item. When no
						// item is found, the key span stays empty.
						IItem pItem = myBase.itemSet().getItemById((XId)p);
						if (pItem!=null) {
							b_safeHtml.append(XmlEncoder.encode(pItem.getDisplayString()));
						}
						b_safeHtml.append("</span>");
						b_safeHtml.append("<span class='property-value'>" + XmlEncoder.encode(content)
						                + "</span>\n");
						b_safeHtml.append("</li>\n");
					} else {
						b_safeHtml.append("NULL");
					}
					break;
				case Statement:
					if(remove)
						summary.stmtRemoved++;
					else
						summary.stmtAdded++;
					// Subject, predicate and object are each resolved to an item the same way. Any
					// of them that is not found leaves its span empty.
					b_safeHtml.append("<li class='statement "
					                + toCssClass(so.getChangeSummaryType()) + "'>");
					b_safeHtml.append("<span class='statement-s'>");
					XValue s = so.getFieldValue(null, VocabularyItemSet.PROP_STMT_SUBJECT, remove);
					IItem sItem = myBase.itemSet().getItemById((XId)s);
					if (sItem!=null) {
						b_safeHtml.append(XmlEncoder.encode(sItem.getDisplayString()));
					}
					b_safeHtml.append("</span>");

					b_safeHtml.append("<span class='statement-p'>");
					XValue p = so.getFieldValue(null, VocabularyItemSet.PROP_STMT_PREDICATE, remove);
					IItem pItem = myBase.itemSet().getItemById((XId)p);
					if (pItem!=null) {
						b_safeHtml.append(XmlEncoder.encode(pItem.getDisplayString()));
					}
					b_safeHtml.append("</span>");

					b_safeHtml.append("<span class='statement-o'>");
					XValue o = so.getFieldValue(null, VocabularyItemSet.PROP_STMT_OBJECT, remove);
					IItem oItem = myBase.itemSet().getItemById((XId)o);
					if (oItem!=null) {
						b_safeHtml.append(XmlEncoder.encode(oItem.getDisplayString()));
					}
					b_safeHtml.append("</span>");
					b_safeHtml.append("</li>\n");

					break;
				default:
					break;
				}
			}
		}
		// The list is wrapped even when it is empty, so details always hold a ul element.
		summary.setSummaryString("<ul>" + b_safeHtml.toString() + " </ul> ");
		return summary;
	}

	/**
	 * Only Added and Removed map to a class. Any other change type throws AssertionError, which
	 * ends summarize for the whole version.
	 */
	private static String toCssClass(ChangeSummaryType changeSummaryType) {
		switch(changeSummaryType) {
		case Added:
			return "add";
		case Removed:
			return "remove";
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Reads the content attribute under the same removed flag and converts it to a string;
	 * summarize treats a null result as having no content.
	 */
	private static String getContent(SummaryObject so, boolean remove) {
		XValue contentValue = so.getFieldValue(null,
		        VocabularyCModel.ATTRIBUTE_CONTENT_VALUE, remove);
		return Contents.getContentAsString(contentValue);
	}

	public void setEvents(List<XEvent> events) {
		this.events = events;
	}

	public List<XEvent> getEvents() {
		return events;
	}

}

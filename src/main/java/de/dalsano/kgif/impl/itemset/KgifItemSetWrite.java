/*
 * Converts an item set into a stream of KGIF events for an entity handler. The events run in this
 * order: document start, a header carrying the item set's namespace map, graph start, one node per
 * item, one link per statement, one property per property, then graph end and document end.
 * writeKGIF drives that sequence, and writeItem, writeStatement and writeProperty each map a
 * single entity. Each of those three uses toMetadata to turn the entity's attributes into
 * metadata, leaving out those already carried by dedicated fields. Subclasses can shape the output
 * through the onMetadata and onNode hooks, and the Writer and three-argument overloads sort by
 * change date and close the handler afterwards.
 */
package de.dalsano.kgif.impl.itemset;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.IoContext;
import com.valtevex.kgif.io.common.util.KgifNIO;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.KgifValidationJob;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Label;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.write.KgifWrites;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;
import com.google.common.collect.Sets;

import de.dalsano.cmodel.content.XsdContentType;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.impl.ItemSets;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifItemSetWrite {

	private static final Logger log = LoggerFactory.getLogger(KgifItemset.class);

	/**
	 * Attributes left out of node metadata because the content value and its type already go into
	 * the node label.
	 */
	private static final Set<XId> ITEM_ATTRIBUTES = Sets.newHashSet(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE,
			VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
	/**
	 * Attributes left out of link metadata because subject, predicate and object become the link's
	 * from, type and to.
	 */
	private static final Set<XId> STATEMENT_ATTRIBUTES = Sets.newHashSet(VocabularyItemSet.PROP_STMT_SUBJECT,
			VocabularyItemSet.PROP_STMT_PREDICATE, VocabularyItemSet.PROP_STMT_OBJECT);
	/**
	 * Empty, so every attribute of a property is copied into its metadata.
	 */
	private static final Set<XId> PROPERTY_ATTRIBUTES = Sets.newHashSet();

	/**
	 * Hook that writes one attribute into the metadata as a string key/value pair, using
	 * id.toString() and the value's toString(); an attribute id whose value is null is logged and
	 * dropped instead.
	 */
	protected void onMetadata(IEntity entity, XId id, Metadata metadata) {
		XValue att = entity.getAttribute(id);
		if (att == null) {
			log.warn(entity.getId() + ".attribute(" + id + ") is null. skipping.");
		} else {
			String key = id.toString();
			String value = att.toString();
			KgifWrites.appendToMetadata(metadata, key, value);
		}
	}

	/**
	 * Empty hook called after the node is fully built and before it is handed to the handler, so
	 * an override can alter the node that gets written.
	 */
	protected void onNode(final IItem item, final Node node) {
	}

	/**
	 * Returns null only when the entity has no attributes at all. If it has some but all are
	 * excluded, as with an item holding only content value and type, an empty Metadata is
	 * returned, and callers still attach it because they test only for null.
	 */
	private Metadata toMetadata(IEntity entity, Set<XId> excluded) {
		Iterator<XId> attributes = entity.attributes();
		if (attributes.hasNext()) {
			Metadata metadata = new Metadata();

			while (attributes.hasNext()) {
				XId id = attributes.next();
				if (!excluded.contains(id)) {
					onMetadata(entity, id, metadata);
				}
			}

			return metadata;
		}
		return null;
	}

	/**
	 * Records the item id as defined and emits one node whose label carries the item's content and
	 * content type.
	 */
	private void writeItem(final IItem item, final Set<XId> definedIds, final IEntityHandler eh, final IIoContext ioContext) throws KgifReadWriteException, IOException {
		definedIds.add(item.getId());
		Node node = new Node();
		node.setId(item.getId().toString());

		Metadata metadata = toMetadata(item, ITEM_ATTRIBUTES);
		if (metadata != null) {
			node.setMetadata(metadata);
		}

		Label label = new Label();
		String contentStr = item.getContent().getContentAsString();
		String contentTypeUri = item.getContent().getContentTypeUri();
		// The reading side does not require labels, but writing does (setRequireNodeLabels(true)),
		// so a missing content string falls back to the id, typed as a string.
		if (contentStr == null) {
			// do fall back on node id for labels
			contentStr = item.getId().toString();
			contentTypeUri = XsdContentType.XSD_STRING.getUri();
		}
		label.setContentType(contentTypeUri);
		label.setContent(contentStr);
		node.setLabel(label);
		onNode(item, node);
		// The context is refined with the item id so handler messages can point at the item that
		// caused them.
		eh.onNode(ioContext.refine(" itemId='" + item.getId() + "'"), node);
	}

	/**
	 * Write an ItemSet as KGIF
	 * 
	 * @param sortByChangeDate
	 *            if true, entities are written sorted by change date;
	 *            otherwise items, then statements, then properties
	 */
	public void writeKGIF(final IItemSet itemSet, final IEntityHandler entityHandler, final String fileCreationHeaderString, final boolean sortByChangeDate)
			throws IOException {

		KgifValidationJob job = new KgifValidationJob();
		job.setRequireNodeLabels(true);
		job.setRequireUseOnlyIdsWithEntities(true);

		IEntityHandler eh = entityHandler;

		IIoContext ioContext = new IoContext(null, "write");

		eh.onDocumentStart(ioContext);

		String toolName = "DenkWerkZeug";
		String toolVersionNumber = "1.0.3";
		Header header = KgifWrites.createHeader(toolName, toolVersionNumber, fileCreationHeaderString);

		// The item set's namespace map goes into the header metadata, which is created first when
		// the header came without any.
		Map<String, String> nsMap = ItemSets.getNamespaces(itemSet);
		Metadata fileMetadata = header.getMetadata();
		if (fileMetadata == null) {
			fileMetadata = new Metadata();
			header.setMetadata(fileMetadata);
		}
		KgifNIO.appendNamespaceMapToMetadata(nsMap, fileMetadata);
		eh.onHeader(ioContext, header);

		Metadata graphMetadata = KgifWrites.createMetadata("generator", "DWZ-KgifMapper-writeKGIF");
		eh.onGraphStart(ioContext, graphMetadata);

		// definedIds collects the id of every written entity; usedIds collects every subject,
		// predicate and object id referenced by a link.
		Set<XId> definedIds = new HashSet<XId>();
		Set<XId> usedIds = new HashSet<XId>();

		// With sorting, all entity kinds are interleaved in change-date order; without it, all
		// items come first, then statements, then properties, each in the item set's own iteration
		// order.
		if (sortByChangeDate) {
			log.debug("Sorting ...");

			List<IEntity> list = ItemSets.entitiesList(itemSet);
			ItemSets.sortByChangeDate(list);
			for (IEntity entity : list) {
				if (entity instanceof IItem) {
					writeItem((IItem) entity, definedIds, eh, ioContext);
				} else if (entity instanceof IStatement) {
					writeStatement((IStatement) entity, definedIds, usedIds, eh, ioContext);
				} else if (entity instanceof IProperty) {
					writeProperty((IProperty) entity, definedIds, eh, ioContext);
				} else {
					// An entity of any other kind is skipped silently unless assertions are
					// enabled, in which case this fails.
					assert false;
				}
			}

		} else {
			Iterator<IItem> itemIt = itemSet.items();
			while (itemIt.hasNext()) {
				IItem item = itemIt.next();
				writeItem(item, definedIds, eh, ioContext);
			}

			Iterator<IStatement> stmtIt = itemSet.statements();
			while (stmtIt.hasNext()) {
				IStatement stmt = stmtIt.next();
				writeStatement(stmt, definedIds, usedIds, eh, ioContext);
			}

			Iterator<IProperty> propIt = itemSet.properties();
			while (propIt.hasNext()) {
				IProperty prop = propIt.next();
				writeProperty(prop, definedIds, eh, ioContext);
			}
		}

		// This overload does not close the handler; the three-argument overload closes it after
		// this returns.
		eh.onGraphEnd(ioContext);
		eh.onDocumentEnd(ioContext);

	}

	/**
	 * Wraps the writer in a WritingEntityHandler and writes sorted by change date; the handler is
	 * closed at the end through the three-argument overload.
	 */
	public void writeKGIF(final IItemSet itemSet, final Writer w, final String fileCreationHeaderString) throws IOException {
		WritingEntityHandler weh = new WritingEntityHandler(w);
		writeKGIF(itemSet, weh, fileCreationHeaderString);
	}

	/**
	 * Always sorts by change date and closes the given handler after the document end event has
	 * been sent.
	 */
	public void writeKGIF(final IItemSet itemSet, final IEntityHandler eh, final String fileCreationHeaderString) throws IOException {
		writeKGIF(itemSet, eh, fileCreationHeaderString, true);
		eh.close();
	}

	/**
	 * Emits one property keyed by the property key and attached to its source entity id.
	 */
	private void writeProperty(final IProperty prop, final Set<XId> definedIds, final IEntityHandler eh, final IIoContext ioContext) throws KgifReadWriteException, IOException {
		definedIds.add(prop.getId());

		Property kgifProp = new Property();
		kgifProp.setId(prop.getId().toString());
		kgifProp.setSourceEntityId(prop.getSourceEntityId().toString());

		Metadata metadata = toMetadata(prop, PROPERTY_ATTRIBUTES);
		if (metadata != null) {
			kgifProp.setMetadata(metadata);
		}

		kgifProp.setKey(prop.getPropertyKey().toString());
		String contentStr = prop.getContent().getContentAsString();
		// Unlike items, only the content string falls back to the id here; the content type URI is
		// taken as stored in either case.
		if (contentStr == null) {
			// do fall back on property id for content
			contentStr = prop.getId().toString();
		}
		String contentTypeUri = prop.getContent().getContentTypeUri();
		Content content = new Content();
		content.setContentType(contentTypeUri);
		content.setContent(contentStr);
		kgifProp.setContent(content);

		eh.onProperty(ioContext, kgifProp);
	}

	/**
	 * Emits one link from subject to object, typed by the predicate, and adds the triple's three
	 * ids to usedIds.
	 */
	private void writeStatement(final IStatement stmt, final Set<XId> definedIds, final Set<XId> usedIds, final IEntityHandler eh, final IIoContext ioContext)
			throws KgifReadWriteException, IOException {
		definedIds.add(stmt.getId());
		Link link = new Link();
		link.setId(stmt.getId().toString());

		Metadata metadata = toMetadata(stmt, STATEMENT_ATTRIBUTES);
		if (metadata != null) {
			link.setMetadata(metadata);
		}

		CTriple triple = stmt.getTriple();
		XId s = triple.s();
		XId p = triple.p();
		XId o = triple.o();
		link.setFrom(s.toString());
		link.setType(p.toString());
		link.setTo(o.toString());
		usedIds.add(s);
		usedIds.add(p);
		usedIds.add(o);

		eh.onLink(ioContext, link);
	}

}

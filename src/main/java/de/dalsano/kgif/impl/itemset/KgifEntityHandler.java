/*
 * Receives KGIF reader callbacks and turns nodes, links and properties into items, statements and
 * properties of one item set. onHeader has to run before the entity callbacks for namespaces to
 * apply, because it stores the header's namespace map that every instance id conversion passes on.
 * That conversion abbreviates KGIF ids with the namespaces, or encodes ids that are no valid XId.
 * Whenever the id of a created node, link or property differs from its KGIF id, the original is
 * saved as attribute "id-sourceSyntax". Header and footer are kept for callers; document and graph
 * events do nothing.
 */
package de.dalsano.kgif.impl.itemset;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Attachment;
import com.valtevex.kgif.v1_1_0.gen.Attribute;
import com.valtevex.kgif.v1_1_0.gen.Attributes;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Label;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.read.KgifReads;

import de.dalsano.cmodel.content.ContentTypes;
import de.dalsano.cmodel.content.IContentType;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.impl.xydra.PropertyXy;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;
import org.xydra.base.value.XV;
import org.xydra.index.IPair;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifEntityHandler implements IEntityHandler {

	private static final Logger log = LoggerFactory.getLogger(KgifEntityHandler.class);

	/**
	 * Converts a KGIF id into an XId, abbreviating it with the given namespaces
	 * or encoding it if it is no valid XId.
	 *
	 * @param kgifId
	 * @param nsMap
	 * @return the original KGIF id (null if the XId represents it directly) and
	 *         the resulting XId
	 */
	public static IPair<String, XId> toXidFromKgifId(String kgifId, Map<String, String> nsMap) {
		assert kgifId != null : "kgif id is null";
		assert !kgifId.isEmpty() : "kgif id is the empty string";

		// Set when the XId does not spell the KGIF id directly, that is, after abbreviation or
		// encoding.
		boolean sourceSyntaxRequired = false;
		// A null result means the KGIF id is used as it stands; any other result counts as a
		// changed spelling.
		String idStr = ItemSets.abbreviate(kgifId, nsMap, "-");

		if (idStr == null) {
			idStr = kgifId;
		} else {
			sourceSyntaxRequired = true;
		}

		XId id;
		// Base.toId throws IllegalArgumentException for strings that are no valid XId, and those
		// are encoded with XidCodec instead.
		try {
			id = Base.toId(idStr);
		} catch (IllegalArgumentException e) {
			sourceSyntaxRequired = true;
			id = XidCodec.encodeAsXId(idStr,100);
			assert id != null;
		}

		// For a valid id that abbreviate returns null for, such as "item1", the pair is (null,
		// item1). Otherwise the KGIF id is kept as the first element.
		if (sourceSyntaxRequired) {
			return new Pair<String, XId>(kgifId, id);
		} else {
			return new Pair<String, XId>(null, id);
		}
	}

	/**
	 * A null parse result means the content type is unknown; the exception carries the current
	 * parse location.
	 */
	public static void assertKnownContentType(IIoContext ioContext, String contentTypeId) {
		IContentType contentType = ContentTypes.parseContentTypeIdentifier(contentTypeId);
		if (contentType != null)
			return;
		throw new KgifReadWriteException("Unknown content type '" + contentTypeId + "'",ioContext.getParseLocation());
	}

	private static void setAttributeIfNotNull(IEntity entity, String attributeIdStr, String attributeValueStr) {
		// Null values are skipped, so entities whose id needed no source syntax get no
		// id-sourceSyntax attribute.
		if (attributeValueStr != null) {
			entity.setAttribute(Base.toId(attributeIdStr), XV.toValue(attributeValueStr));
		}

	}

	/**
	 * collects only the "namespace-" attributes of the header metadata
	 *
	 * @param header
	 * @return namespace prefix -> expansion
	 */
	public static Map<String, String> getNamespaceMap(Header header) {
		// Missing metadata or attributes give an empty map. An attribute named "namespace-ex" adds
		// the key "ex" with its content, and a later duplicate prefix replaces an earlier one.
		Map<String, String> nsMap = new HashMap<String, String>();
		assert header != null;

		Metadata metadata = header.getMetadata();
		if (metadata != null) {
			Attributes atts = metadata.getAttributes();
			if (atts != null) {
				for (Attribute att : atts.getAttribute()) {
					if (att.getName().startsWith("namespace-")) {
						String ns = att.getName().substring("namespace-".length());
						String expansion = att.getContent();
						nsMap.put(ns, expansion);
					}
				}
			}
		}
		return nsMap;
	}

	private Footer footer;
	private Header header;
	private final IItemSet itemSet;

	/**
	 * namespaces declared in the header
	 */
	private Map<String, String> nsMap;

	public KgifEntityHandler(IItemSet itemSet) {
		this.itemSet = itemSet;
	}

	@Override
	public void close() throws IOException {
	}

	public Footer getFooter() {
		return this.footer;
	}

	public Header getHeader() {
		return this.header;
	}

	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException {
	}

	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException {
	}

	@Override
	public void onFooter(IIoContext ioContext, Footer footer) {
		this.footer = footer;
	}

	@Override
	public void onGraphEnd(IIoContext ioContext) {
	}

	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) {
	}

	@Override
	public void onHeader(IIoContext ioContext, Header header) {
		this.header = header;
		// The instance toXidFromKgifId uses this map, so ids converted before onHeader see null.
		this.nsMap = getNamespaceMap(header);
	}

	@Override
	public void onLink(IIoContext ioContext, Link link) {
		String sourceSyntax = null;
		XId id;
		String idStr = link.getId();
		// A link without an id gets a fresh one from the item set factory, and so has no source
		// syntax to record.
		if (idStr == null) {
			id = this.itemSet.factory().createId();
		} else {
			IPair<String, XId> sourceSyntax_id_pair = toXidFromKgifId(idStr);
			sourceSyntax = sourceSyntax_id_pair.getFirst();
			id = sourceSyntax_id_pair.getSecond();
		}

		Metadata metadata = link.getMetadata();
		IChangeData changeData = KgifItemset.toChangeData(metadata);

		String sStr = link.getFrom();
		String pStr = link.getType();
		String oStr = link.getTo();

		// Endpoints keep only their XIds; their original spellings are not stored on the
		// statement.
		XId s = toXidFromKgifId(sStr).getSecond();
		XId p = toXidFromKgifId(pStr).getSecond();
		XId o = toXidFromKgifId(oStr).getSecond();

		assert o != null;

		try {
			IStatement stmt = this.itemSet.createAndAddStatement(id, s, p, o, changeData);
			setAttributeIfNotNull(stmt, "id-sourceSyntax", sourceSyntax);

		} catch (Exception e) {
			throw new RuntimeException("While processing link (" + s + "," + p + "," + o + ")", e);
		}

	}

	@Override
	public void onNode(IIoContext ioContext, Node node) {
		String idStr = node.getId();
		// Unlike links and properties, a node must carry an id, and the conversion asserts that it
		// is non-null and non-empty.
		IPair<String, XId> sourceSyntax_id_pair = toXidFromKgifId(idStr);
		String sourceSyntax = sourceSyntax_id_pair.getFirst();
		XId id = sourceSyntax_id_pair.getSecond();

		Metadata metadata = node.getMetadata();
		IChangeData changeData = KgifItemset.toChangeData(metadata);

		String labelStr = null;
		Label label = node.getLabel();
		if (label == null) {
			if (log.isTraceEnabled())
				log.trace("no label in node " + node.getId() + " @" + ioContext.getParseLocation());
		} else {
			if (log.isTraceEnabled()) {
				log.trace("Importing '" + label.getContent() + "'(" + label.getContentType() + ")" + " [id=" + id + "]");
			}

			// Throws KgifReadWriteException before an unknown label content type is used.
			assertKnownContentType(ioContext, label.getContentType());
			// TODO !! late glue some shorter IDs in xyz-syntax to full IDs (if
			// namespace is known in this context) --
			labelStr = label.getContent();
		}

		// Without a label, the raw KGIF id string, not the XId, becomes the label.
		if (labelStr == null) {
			labelStr = idStr;
		}

		IItem item = Items.getOrCreateItemWithId(this.itemSet, id, labelStr, changeData);
		setAttributeIfNotNull(item, "id-sourceSyntax", sourceSyntax);

		if (metadata != null) {

			// Type
			{
				// The type attribute is read only for the assertion and does not change the item.
				String type = KgifReads.getAttributeValue(metadata, VocabularyCModel.ATTRIBUTE_TYPE.toString(), null);
				assert type == null || type.equals("Item"); // that's our only
				// type in
				// this implementation
			}

			// Attributes

			Attributes atts = metadata.getAttributes();
			if (atts != null) {
				for (Attribute att : atts.getAttribute()) {
					// ignore label, description, because we set them as first
					// class citizens in the content
					if (!isContentAttributeName(att.getName())) {
						onNodeMetadataAttribute(item, att);
					}
				}
			}

			// Attachment

			List<Attachment> attachmentList = metadata.getAttachment();
			if (attachmentList != null && attachmentList.size() > 0) {
				for (Attachment attachment : attachmentList) {
					// Attachments are only logged with their length and are not stored.
					log.info("Ignoring attachment " + attachment.getContent().length() + " chars");
				}
			}
		}

		Content content = node.getContent();
		if (content != null) {
			// TODO need content type constants (see also KgifWrite)

			String contentType = content.getContentType();
			// with this implementation, all values are of kind `xsd:string`
			assert contentType.equals("text/plain") || contentType.equals("http://purl.org/net/xydra/datatypes#string")
					|| contentType.equals("http://www.w3.org/2001/XMLSchema#string") : contentType;
			// onNodeContent does nothing in this class, so node content is dropped unless a
			// subclass overrides it.
			onNodeContent(item, content);
		}
	}

	/**
	 * Names that are no valid XId cannot denote a content attribute.
	 */
	private static boolean isContentAttributeName(String name) {
		try {
			return VocabularyCModel.SET_OF_ATTRIBUTE_IDS_FOR_CONTENT.contains(Base.toId(name));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	protected void onNodeContent(IItem item, Content content) {
	}

	protected void onNodeMetadataAttribute(IItem item, Attribute att) {
		// The attribute name is converted like any KGIF id, so namespaces abbreviate it, but its
		// source syntax is discarded. The value is stored as a string value.
		XId attId = toXidFromKgifId(att.getName()).getSecond();
		item.setAttribute(attId, XV.toValue(att.getContent()));
	}

	@Override
	public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
		String sourceSyntax = null;
		XId id;
		String idStr = property.getId();
		// Ids follow the same scheme as in onLink.
		if (idStr == null) {
			id = this.itemSet.factory().createId();
		} else {
			IPair<String, XId> sourceSyntax_id_pair = toXidFromKgifId(idStr);
			sourceSyntax = sourceSyntax_id_pair.getFirst();
			id = sourceSyntax_id_pair.getSecond();
		}

		Metadata metadata = property.getMetadata();
		IChangeData changeData = KgifItemset.toChangeData(metadata);

		String sStr = property.getSourceEntityId();
		assert sStr != null : "missing sourceEntityId in property " + property;
		XId s = toXidFromKgifId(sStr).getSecond();
		assert s != null;
		String pStr = property.getKey();
		XId p = toXidFromKgifId(pStr).getSecond();

		assert p != null;
		String oStr = property.getContent().getContent();
		String oContentTypeStr = property.getContent().getContentType();

		try {
			// The value stays a string and is handed over with its content type from the KGIF
			// content.
			IProperty prop = this.itemSet.createAndAddProperty(id, s, p, oStr, oContentTypeStr, changeData);
			assert prop instanceof PropertyXy;
			setAttributeIfNotNull(prop, "id-sourceSyntax", sourceSyntax);
		} catch (Exception e) {
			throw new RuntimeException("While processing property (" + s + "." + p + "=" + oStr + ")", e);
		}

	}

	protected IPair<String, XId> toXidFromKgifId(String kgifId) {
		return toXidFromKgifId(kgifId, this.nsMap);
	}
}

/*
 * Checks KGIF entities as the reader delivers them. Boolean flags track whether the document and
 * graph are open, and calls out of order always throw. Content problems, such as duplicate ids,
 * missing labels, content types not on the allowed list, and links to undefined ids when the job
 * asks for it, clear a validity flag that never resets. Those problems throw only when throwing is
 * enabled. The from, type and to ids of each link are collected during the graph and compared
 * against all defined ids at graph end.
 */
package com.valtevex.kgif.v1_0_1.read;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.KgifJob;
import com.valtevex.kgif.v1_0_1.gen.Content;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Label;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;
import com.valtevex.kgif.v1_0_1.ioutils.KgifDump;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * This class allows to do some validation on incoming data.
 * 
 * In particular, it verifies that all node, link and property ids are unique and,
 * if the job requires it, on graph end looks if any of the links use ids not
 * defined as elements themselves.
 */
public final class ValidatingEntityHandler implements IEntityHandler {
	
	private static final Logger log = LoggerFactory.getLogger(ValidatingEntityHandler.class);
	
	/**
	 * Node, link and property ids share one map. For example, a link whose id equals a node's id
	 * counts as a duplicate.
	 */
	private final Map<String, Object> ids = new HashMap<String, Object>();
	private boolean inDocument = false;
	private boolean inGraph = false;
	private final KgifJob job;
	/**
	 * Link endpoints and types are only collected while the graph is read, and they are checked
	 * when the graph ends.
	 */
	private final Set<String> link_oIds = new HashSet<String>();
	private final Set<String> linkAndProp_pIds = new HashSet<String>();
	private final Set<String> linkAndProp_sIds = new HashSet<String>();
	/**
	 * When null, every content type is accepted. An empty set instead rejects every content type.
	 */
	private HashSet<String> allowedContentTypes = null;
	/**
	 * When false, which is the default, problems are only logged and recorded in the valid flag.
	 */
	private boolean throwExceptions;
	private boolean valid = true;
	
	public ValidatingEntityHandler(KgifJob job) {
		this.job = job;
	}
	
	@Override
	public void close() throws IOException {
	}
	
	/**
	 * Takes the union of from, type and to ids and removes every defined id. Example: a link "a"
	 * -knows-> "b" with only node "a" defined gives {"knows", "b"}.
	 */
	public Set<String> getMissingNodeIds() {
		Set<String> idsUsedInLinks = new HashSet<String>();
		idsUsedInLinks.addAll(linkAndProp_sIds);
		idsUsedInLinks.addAll(linkAndProp_pIds);
		idsUsedInLinks.addAll(link_oIds);
		// Link and property ids are also keys here, so they count as defined.
		idsUsedInLinks.removeAll(ids.keySet());
		return idsUsedInLinks;
	}
	
	/**
	 * @return true if the chunk of data passed to this handler has been proven
	 *         valid; false if any of the validated things appeared to be
	 *         invalid.
	 */
	public boolean isValid() {
		return this.valid;
	}
	
	/**
	 * Once this is called, isValid() stays false for the rest of this handler's life.
	 */
	private void markAsInvalid(final IIoContext ioContext, String msg) {
		this.valid = false;
		log.warn(msg + " at " + ioContext);
		if (this.throwExceptions) {
			throw new KgifReadWriteException("Invalid: " + msg, ioContext.getParseLocation());
		}
	}
	
	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException {
		// Structural order errors throw whatever throwExceptions is set to.
		if (this.inGraph) {
			throw new KgifReadWriteException("Still in a graph - close it", ioContext.getParseLocation());
		}
		if (!this.inDocument) {
			throw new KgifReadWriteException("Not in a document - start it", ioContext.getParseLocation());
		}
		this.inDocument = false;
	}
	
	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException {
		this.inDocument = true;
	}
	
	@Override
	public void onGraphEnd(IIoContext ioContext) {
		if (!this.inGraph) {
			throw new KgifReadWriteException("Not in a graph - start it", ioContext.getParseLocation());
		}
		this.inGraph = false;
		// The check runs only when the job requires ids to belong to entities, and only after the
		// whole graph is seen, because links may refer to nodes that come later.
		if (job.isRequireUseOnlyIdsWithEntities()) {
			validateLinksUseKnownNodes(ioContext);
		}
	}
	
	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) {
		this.inGraph = true;
	}
	
	@Override
	public void onHeader(IIoContext ioContext, Header header) {
		if (!this.inDocument) {
			throw new KgifReadWriteException("Not in a document- start it", ioContext.getParseLocation());
		}
		if (this.inGraph) {
			throw new KgifReadWriteException("Already started a graph - put header before", ioContext.getParseLocation());
		}
		// Each refined context names the header field in place of the stream position, so the
		// message says which field is missing.
		validateSomeValue(ioContext.refine("header.schemaVersionDate"), header.getSchemaVersionDate());
		validateSomeValue(ioContext.refine("header.schemaVersionNumber"), header.getSchemaVersionNumber());
	}
	
	@Override
	public void onLink(IIoContext ioContext, Link link) {
		// Links and properties may lack an id, while a node's id is always checked.
		if (link.getId() != null) {
			validateIdNotUsedYet(ioContext, link.getId(), link);
		}
		// to check later
		linkAndProp_sIds.add(link.getFrom());
		linkAndProp_pIds.add(link.getType());
		link_oIds.add(link.getTo());
	}
	
	@Override
	public void onProperty(IIoContext ioContext, Property property) {
		if (property.getId() != null) {
			validateIdNotUsedYet(ioContext, property.getId(), property);
		}
	}
	
	@Override
	public void onNode(IIoContext ioContext, Node node) {
		// Every node must have an id that no earlier node, link or property used.
		validateIdNotUsedYet(ioContext, node.getId(), node);
		Label label = node.getLabel();
		// A missing label is a problem only when the job requires labels. A present label is
		// always checked for content and content type.
		if (job.isRequireNodeLabels() && label == null) {
			markAsInvalid(ioContext, "Node with id '" + node.getId() + "' has no label.");
		}
		if (label != null) {
			if (label.getContent() == null) {
				this.markAsInvalid(ioContext, "Node with id '" + node.getId() + "' has no label content.");
			}
			if (label.getContentType() == null) {
				this.markAsInvalid(ioContext, "Node with id '" + node.getId() + "' has no label content type.");
			} else {
				String contentType = label.getContentType();
				validateContentType(ioContext, contentType);
			}
		}
		
		Content content = node.getContent();
		if (content != null) {
			if (content.getContentType() == null) {
				this.markAsInvalid(ioContext, "Node with id '" + node.getId() + "' has no content content type.");
			} else {
				String contentType = content.getContentType();
				validateContentType(ioContext, contentType);
			}
		}
	}
	
	public void setAllowedContentTypes(Collection<String> contentTypeStrings) {
		if (contentTypeStrings != null) {
			// The given collection is copied, so later changes to it do not affect validation.
			this.allowedContentTypes = new HashSet<String>();
			this.allowedContentTypes.addAll(contentTypeStrings);
		} else {
			this.allowedContentTypes = null; // i.e. allow all
		}
	}
	
	public void setThrowExceptions(boolean throwExceptions) {
		this.throwExceptions = throwExceptions;
	}
	
	private void validateContentType(final IIoContext ioContext, final String contentType) {
		if (this.allowedContentTypes != null) {
			if (!this.allowedContentTypes.contains(contentType)) {
				markAsInvalid(ioContext, "Content type not set as allowed type: '" + contentType + "'");
			}
		}
	}
	
	private void validateIdNotUsedYet(final IIoContext ioContext, final String id, Object o) {
		// put stores the new entity even when it is a duplicate, so later duplicates are compared
		// against the newest holder of that id.
		Object existing = this.ids.put(id, o);
		if (existing != null) {
			System.out.println("Existing entity: ");
			KgifDump.dump(existing);
			markAsInvalid(ioContext, "Invalid, id '" + id + "' was already used for another element ");
		}
	}
	
	private void validateLinksUseKnownNodes(IIoContext ioContext) {
		// This is called once per graph end, on the sets gathered since this handler was created.
		Set<String> missingIds = getMissingNodeIds();
		if (!missingIds.isEmpty()) {
			markAsInvalid(ioContext, "Found ids used in links but not defined as entites (like a 404). Missing ids are " + Iterators.toText(missingIds));
		}
	}
	
	/**
	 * If null or empty string, marks the data as invalid (and throws a
	 * {@link KgifReadWriteException} if exceptions are enabled).
	 * 
	 * @param s can be null
	 */
	private void validateSomeValue(IIoContext ioContext, String s) {
		// An empty string is treated the same as an absent value.
		if (s == null || s.length() == 0) {
			markAsInvalid(ioContext, "Invalid, value is missing");
		}
	}
	
}

/*
 * Checks a stream of KGIF parse events for both structure and content, using two flags to track
 * whether a document and a graph are open. Structural violations, such as a header inside a graph
 * or a graph end without a start, always throw KgifReadWriteException. Content problems go through
 * markAsInvalid, which clears the valid flag, logs a warning, and throws only when throwExceptions
 * is set. Ids of nodes, and of links and properties that carry one, are recorded in a
 * MissingNodeIdEntityHandler along with the from, type and to ids of links, so each graph end can
 * report ids that are referenced but never defined.
 */
package com.valtevex.kgif.v1_1_0.read;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.KgifValidationJob;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Label;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Validates a kgif stream
 */
public final class ValidatingEntityHandler implements IEntityHandler {

	private static final Logger log = LoggerFactory
			.getLogger(ValidatingEntityHandler.class);

	/**
	 * Set by onDocumentStart without any check, so a second start without an end is not reported.
	 */
	private boolean inDocument = false;

	/**
	 * Set by onGraphStart without checking inDocument; onGraphEnd clears it and throws if it was
	 * not set.
	 */
	private boolean inGraph = false;

	private final KgifValidationJob job;

	/**
	 * Null means validateContentType accepts any content type; an empty set means it accepts none.
	 */
	private HashSet<String> allowedContentTypes = null;

	/**
	 * Defaults to false, so invalid content is only logged and recorded in valid unless
	 * setThrowExceptions(true) is called.
	 */
	private boolean throwExceptions;

	/**
	 * Starts true and only ever becomes false; nothing resets it, so one invalid entity makes the
	 * whole stream invalid.
	 */
	private boolean valid = true;

	/**
	 * Shared id registry that both detects duplicate ids and collects link references; nothing
	 * clears it, so its contents accumulate across every graph in the stream.
	 */
	private final MissingNodeIdEntityHandler missingNodeIdHandler;

	public ValidatingEntityHandler(KgifValidationJob job) {
		this.job = job;
		this.missingNodeIdHandler = new MissingNodeIdEntityHandler();
	}

	@Override
	public void close() throws IOException {
	}

	public Set<String> getMissingNodeIds() {
		// Computes a fresh set on each call: all ids used in links minus all ids recorded for
		// entities.
		return this.missingNodeIdHandler.getMissingNodeIdStrings();
	}

	public boolean isValid() {
		return this.valid;
	}

	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException {
		// The graph check comes first, so a document end with an open graph reports the unclosed
		// graph rather than the document state.
		if (this.inGraph)
			throw new KgifReadWriteException("Still in a graph - close it",
					ioContext.getParseLocation());

		if (!this.inDocument)
			throw new KgifReadWriteException("Not in a document - start it",
					ioContext.getParseLocation());
		this.inDocument = false;
	}

	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException {
		this.inDocument = true;
	}

	@Override
	public void onGraphEnd(IIoContext ioContext) {
		if (!this.inGraph)
			throw new KgifReadWriteException("Not in a graph - start it",
					ioContext.getParseLocation());
		this.inGraph = false;

		// The missing-id check runs at each graph end over everything seen so far, including
		// earlier graphs.
		if (this.job.isRequireUseOnlyIdsWithEntities()) {
			validateLinksUseKnownNodes(ioContext);
		}
	}

	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) {
		this.inGraph = true;
	}

	@Override
	public void onHeader(IIoContext ioContext, Header header) {
		if (!this.inDocument)
			throw new KgifReadWriteException("Not in a document- start it",
					ioContext.getParseLocation());
		if (this.inGraph)
			throw new KgifReadWriteException(
					"Already started a graph - put header before",
					ioContext.getParseLocation());

		// Both schema version fields must be non-null and non-empty; each is checked under its own
		// refined context so the warning names the field.
		validateSomeValue(ioContext.refine("header.schemaVersionDate"),
				header.getSchemaVersionDate());
		validateSomeValue(ioContext.refine("header.schemaVersionNumber"),
				header.getSchemaVersionNumber());

	}

	@Override
	public void onFooter(IIoContext ioContext, Footer footer) {
		if (!this.inDocument)
			throw new KgifReadWriteException("Not in a document- start it",
					ioContext.getParseLocation());
		if (this.inGraph)
			throw new KgifReadWriteException(
					"Still in a graph - put footer later",
					ioContext.getParseLocation());

	}

	@Override
	public void onLink(IIoContext ioContext, Link link)
			throws KgifReadWriteException, IOException {
		// Links and properties without an id are not registered, so they can neither collide with
		// nor satisfy a referenced id.
		if (link.getId() != null)
			validateIdNotUsedYet(ioContext, link.getId(), link);

		// Passes the link's from, type and to ids to the registry so they can be checked against
		// defined ids at graph end.
		this.missingNodeIdHandler.onLink(ioContext, link);
	}

	@Override
	public void onProperty(IIoContext ioContext, Property property) {
		if (property.getId() != null)
			validateIdNotUsedYet(ioContext, property.getId(), property);
	}

	/**
	 * Node ids are registered even when null; because HashMap accepts a null key, a second node
	 * without an id is reported as a duplicate.
	 */
	@Override
	public void onNode(IIoContext ioContext, Node node) {
		// field: id
		validateIdNotUsedYet(ioContext, node.getId(), node);

		// field: label
		Label label = node.getLabel();
		// A missing label is an error only when the job requires labels, but a label that is
		// present must have both content and a content type.
		if (this.job.isRequireNodeLabels() && label == null)
			markAsInvalid(ioContext, "Node with id '" + node.getId()
					+ "' has no label.");
		if (label != null) {
			if (label.getContent() == null)
				markAsInvalid(ioContext, "Node with id '" + node.getId()
						+ "' has no label content.");

			// field: labelContentType
			if (label.getContentType() == null)
				markAsInvalid(ioContext, "Node with id '" + node.getId()
						+ "' has no label content type.");
			else {
				String contentType = label.getContentType();
				// For example, with allowed types {"t1"} a label typed "t2" is marked invalid,
				// while with no allowed set configured it passes.
				validateContentType(ioContext, contentType);
			}
		}

		// field: content
		Content content = node.getContent();
		if (content != null) {
			if (content.getContentType() == null)
				markAsInvalid(ioContext, "Node with id '" + node.getId()
						+ "' has no content content type.");
			else {
				String contentType = content.getContentType();
				validateContentType(ioContext, contentType);
			}
		}
	}

	private void validateIdNotUsedYet(IIoContext ioContext, String id,
			Object entity) {
		Object existing = this.missingNodeIdHandler.lookupIdAndRecord(id,
				entity);
		// The registry's put replaces the earlier entry, so the later entity stays recorded for
		// the id and each further reuse is reported again.
		if (existing != null)
			markAsInvalid(ioContext, "Invalid, id '" + id
					+ "' was already used for another element ");
	}

	/**
	 * @param msg
	 *            explanation why it is invalid, e.g. "Node has no id field"
	 */
	private void markAsInvalid(IIoContext ioContext, String msg) {
		// The flag is cleared before the optional throw, so isValid reports false even when the
		// exception is caught.
		this.valid = false;
		log.warn(msg + " at " + ioContext);
		if (this.throwExceptions)
			throw new KgifReadWriteException("Invalid: " + msg,
					ioContext.getParseLocation());
	}

	public void setAllowedContentTypes(Collection<String> contentTypeStrings) {
		if (contentTypeStrings != null) {
			// Copies the collection into a new set, so later changes to the caller's collection
			// have no effect; passing null removes the restriction.
			this.allowedContentTypes = new HashSet<String>();
			this.allowedContentTypes.addAll(contentTypeStrings);
		} else {
			this.allowedContentTypes = null;
		}
	}

	/**
	 * Whether to also throw an exception when input is marked as invalid
	 * 
	 * @param throwExceptions
	 */
	public void setThrowExceptions(boolean throwExceptions) {
		this.throwExceptions = throwExceptions;
	}

	private void validateContentType(IIoContext ioContext, String contentType) {
		if (this.allowedContentTypes != null)
			if (!this.allowedContentTypes.contains(contentType))
				markAsInvalid(ioContext,
						"Content type not set as allowed type: '" + contentType
								+ "'");
	}

	private void validateLinksUseKnownNodes(IIoContext ioContext) {
		Set<String> missingIds = getMissingNodeIds();
		// Example: a link from "a" with type "p" to "b", where only node "a" was defined, yields
		// missing ids {"p", "b"}.
		if (!missingIds.isEmpty())
			markAsInvalid(ioContext,
					"Found ids used in links but not defined as entites (like a 404). Missing ids are "
							+ Iterators.toText(missingIds));

	}

	private void validateSomeValue(IIoContext ioContext, String value) {
		// Null and the empty string are both treated as a missing value.
		if (value == null || value.length() == 0)
			markAsInvalid(ioContext, "Invalid, value is missing");

	}

}

/*
 * Checks a stream of KGIF callbacks for correct nesting and per-entity rules, and records whether
 * any rule failed. Document and graph start/end calls toggle two flags. onHeader, onDocumentEnd
 * and onGraphEnd throw KgifReadWriteException on bad ordering, whatever throwExceptions says. Node
 * ids and link ids share one map, so a repeated id across either kind is flagged. Link endpoint
 * ids gather in three sets and, when the job requires it, are compared against defined ids at each
 * graph end. Per-entity failures go through markAsInvalid, which clears valid, logs, and throws
 * only when throwExceptions is set.
 */
package com.valtevex.kgif.v1_0_0.read;

import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.KgifJob;
import com.valtevex.kgif.v1_0_0.gen.Content;
import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Label;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;
import com.valtevex.kgif.v1_0_0.ioutils.KgifDump;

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
 * An {@link IEntityHandler} implementation that performs a half-way strict
 * KGIF validation of the entities it receives.
 */
public final class ValidatingEntityHandler implements IEntityHandler {

	private static final Logger log = LoggerFactory
			.getLogger(ValidatingEntityHandler.class);

	/**
	 * Maps each node id, and each non-null link id, to the last entity carrying it; a non-null
	 * previous value from put signals a duplicate.
	 */
	private final Map<String, Object> ids = new HashMap<>();
	private boolean inDocument = false;
	private boolean inGraph = false;
	private final KgifJob job;
	/**
	 * Ids that links reference as to, type and from, kept for the handler's lifetime and read by
	 * getMissingNodeIds; a null endpoint is stored too.
	 */
	private final Set<String> link_oIds = new HashSet<>();
	private final Set<String> link_pIds = new HashSet<>();
	private final Set<String> link_sIds = new HashSet<>();
	/**
	 * Null means any content type is accepted.
	 */
	private HashSet<String> allowedContentTypes = null;
	/**
	 * Defaults to false, so a violation then only logs and clears valid.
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
	 * Unions the three link sets into a fresh set and removes every defined id, link ids included.
	 * Example: one link from "a" typed "p" to "b", with only node "a" defined, yields {p, b}.
	 */
	public Set<String> getMissingNodeIds() {
		Set<String> idsUsedInLinks = new HashSet<>();
		idsUsedInLinks.addAll(this.link_sIds);
		idsUsedInLinks.addAll(this.link_pIds);
		idsUsedInLinks.addAll(this.link_oIds);
		idsUsedInLinks.removeAll(this.ids.keySet());
		return idsUsedInLinks;
	}

	public boolean isValid() {
		return this.valid;
	}

	/**
	 * parseLocation is used only in the log line and the exception text.
	 */
	private void markAsInvalid(String parseLocation, String msg) {
		this.valid = false;
		log.warn(msg + " at " + parseLocation);
		if (this.throwExceptions) {
			throw new KgifReadWriteException("Invalid: " + msg, parseLocation);
		}
	}

	@Override
	public void onDocumentEnd(String parseLocation) throws IOException {
		// An open graph is reported before the document state is checked.
		if (this.inGraph) {
			throw new KgifReadWriteException("Still in a graph - close it",
					parseLocation);
		}
		if (!this.inDocument) {
			throw new KgifReadWriteException("Not in a document - start it",
					parseLocation);
		}
		this.inDocument = false;
	}

	@Override
	public void onDocumentStart(String parseLocation) throws IOException {
		this.inDocument = true;
	}

	@Override
	public void onGraphEnd(String parseLocation) {
		if (!this.inGraph) {
			throw new KgifReadWriteException("Not in a graph - start it",
					parseLocation);
		}
		this.inGraph = false;
		// Runs at each graph end over the ids gathered so far, not only those of this graph.
		if (this.job.isRequireUseOnlyIdsWithEntities()) {
			validateLinksUseKnownNodes();
		}
	}

	@Override
	public void onGraphStart(String parseLocation, Metadata metadata) {
		this.inGraph = true;
	}

	@Override
	public void onHeader(String parseLocation, Header header) {
		if (!this.inDocument) {
			throw new KgifReadWriteException("Not in a document- start it",
					parseLocation);
		}
		if (this.inGraph) {
			throw new KgifReadWriteException(
					"Already started a graph - put header before",
					parseLocation);
		}
		// Both schema version fields must be non-null and non-empty; the field path is passed as
		// the location.
		validateSomeValue("header.schemaVersionDate",
				header.getSchemaVersionDate());
		validateSomeValue("header.schemaVersionNumber",
				header.getSchemaVersionNumber());
	}

	@Override
	public void onLink(String parseLocation, Link link) {
		// Link ids are optional; only non-null ones share the duplicate check with node ids.
		if (link.getId() != null) {
			validateIdNotUsedYet(link.getId(), link);
		}

		// Collected without checking that the ids exist, since their nodes may come later; the
		// check happens at graph end.
		this.link_sIds.add(link.getFrom());
		this.link_pIds.add(link.getType());
		this.link_oIds.add(link.getTo());
	}

	@Override
	public void onNode(String parseLocation, Node node) {

		// Checked even when the id is null, because HashMap accepts a null key, so two id-less
		// nodes count as a duplicate.
		validateIdNotUsedYet(node.getId(), node);

		Label label = node.getLabel();
		// A missing label fails only when the job requires labels; a present label is always
		// checked for value and content type.
		if (this.job.isRequireNodeLabels()) {
			if (label == null) {
				markAsInvalid(parseLocation, "Node with id '" + node.getId()
						+ "' has no label.");
			}
		}

		if (label != null) {
			if (label.getvalue() == null) {
				markAsInvalid(parseLocation, "Node with id '" + node.getId()
						+ "' has no label content.");
			}
			// Checked apart from the value, so with exceptions off one label can record two
			// failures.
			if (label.getContentType() == null) {
				markAsInvalid(parseLocation, "Node with id '" + node.getId()
						+ "' has no label content type.");
			} else {
				String contentType = label.getContentType();
				validateContentType(parseLocation, contentType);
			}
		}

		Content content = node.getContent();
		// Content is optional; when present, only its content type is checked.
		if (content != null) {
			if (content.getContentType() == null) {
				markAsInvalid(parseLocation, "Node with id '" + node.getId()
						+ "' has no content content type.");
			} else {
				String contentType = content.getContentType();
				validateContentType(parseLocation, contentType);
			}
		}
	}

	/**
	 * Copies the given ids into a new set; null removes the restriction.
	 */
	public void setAllowedContentTypes(Collection<String> contentTypeStrings) {
		if (contentTypeStrings != null) {
			this.allowedContentTypes = new HashSet<>();
			this.allowedContentTypes.addAll(contentTypeStrings);
		} else {
			this.allowedContentTypes = null;
		}
	}

	public void setThrowExceptions(boolean throwExceptions) {
		this.throwExceptions = throwExceptions;
	}

	private void validateContentType(String parseLocation, String contentType) {
		if (this.allowedContentTypes != null
				&& !this.allowedContentTypes.contains(contentType)) {
			markAsInvalid(parseLocation,
					"Content type not set as allowed type: '" + contentType
							+ "'");
		}
	}

	/**
	 * put runs before the check, so after a duplicate the map holds the newer entity; the location
	 * is reported as "document".
	 */
	private void validateIdNotUsedYet(String id, Object entity) {
		Object existing = this.ids.put(id, entity);
		if (existing != null) {
			System.out.println("Existing entity: ");
			KgifDump.dump(existing);
			markAsInvalid("document", "Invalid, id '" + id
					+ "' was already used for another element ");
		}
	}

	/**
	 * Reported with location "all" because it concerns the whole set of links rather than one
	 * entity.
	 */
	private void validateLinksUseKnownNodes() {
		Set<String> missingIds = getMissingNodeIds();
		if (!missingIds.isEmpty()) {
			markAsInvalid("all",
					"Found ids used in links but not defined as entites (like a 404). Missing ids are "
							+ Iterators.toText(missingIds));
		}
	}

	private void validateSomeValue(String parseLocation, String s) {
		if (s == null || s.length() == 0) {
			markAsInvalid(parseLocation, "Invalid, value is missing");
		}
	}

}

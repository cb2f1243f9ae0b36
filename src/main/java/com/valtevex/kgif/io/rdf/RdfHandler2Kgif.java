/*
 * Collects RDF statements from an openrdf parser into an in-memory index of subject to predicate
 * to objects, and turns them into KGIF only once the input ends. The parser drives the calls in
 * order. startRDF sends the document start. handleNamespace and handleStatement fill namespaceMap
 * and triples. endRDF calls generateKgifAndWrite, which emits the header, the graph start, the
 * nodes and the links, and then sends graph end and document end. Literal objects become separate
 * value nodes, except rdfs:label literals, which supply the node label. clear() resets the shared
 * state (namespaceMap, bnode2id, triples, tripleCount) and reloads the RdfCommon namespace
 * defaults.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.IoContext;
import com.valtevex.kgif.io.common.util.KgifNIO;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.write.KgifWrites;

import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.content.UriFormatter;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.openrdf.model.BNode;
import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.rio.RDFHandler;
import org.openrdf.rio.RDFHandlerException;
import org.xydra.base.Base;
import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.impl.MapMapSetIndex;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class RdfHandler2Kgif implements RDFHandler {

	/**
	 * Counts statements since construction or the last clear(); handleStatement uses it to report
	 * progress.
	 */
	private long tripleCount = 0;
	private final String formatName; // e.g. rdf/xml
	protected IEntityHandler entityHandler;

	/**
	 * The namespace map stays empty here; the RdfCommon defaults are only added by clear().
	 */
	public RdfHandler2Kgif(String formatName,
			IStreamProcessProgressReporter progress) {
		this.formatName = formatName;
		this.ioContext = new IoContext(progress, "n/a");
	}

	/**
	 * Choose between 'bnode' and 'uri' as semantics and produce the correct
	 * metadata.
	 * 
	 * @param nodeMetadata
	 *            target object
	 * @param rdfResource
	 *            source object
	 * @param rdfIdString
	 *            String for this node
	 */

	private static void addRdfTypeInformation(Metadata nodeMetadata,
			Resource rdfResource, String rdfIdString) {
		// Blank nodes are marked "bnode"; every other resource (a URI) is marked "uri".
		if (rdfResource instanceof BNode) {
			KgifWrites.appendToMetadata(nodeMetadata, "id-semantics", "bnode");
		} else {
			KgifWrites.appendToMetadata(nodeMetadata, "id-semantics", "uri");
		}
		// graph coding: always add string id which we have used here:
		KgifWrites.appendToMetadata(nodeMetadata, "id-sourceSyntax", rdfIdString);
	}

	/**
	 * Caches ids so the same blank node keeps one id whether it appears as subject or as object
	 * within a parse.
	 */
	private final Map<BNode, String> bnode2id = new HashMap<BNode, String>();

	protected final IIoContext ioContext;
	String sourceName;

	@Override
	public void endRDF() throws RDFHandlerException {
		progress("End of RDF, creating KGIF");
		try {
			// The IOException is wrapped in a RuntimeException because this handler method may
			// only throw RDFHandlerException.
			generateKgifAndWrite(formatName, this.sourceName);
		} catch (IOException e) {
			throw new RuntimeException("Error", e);
		}
		progress("KGIF done");
		try {
			// Graph end and document end must follow generateKgifAndWrite, which sends the header
			// and the graph start.
			entityHandler.onGraphEnd(ioContext);
			entityHandler.onDocumentEnd(ioContext);
		} catch (IOException e) {
			throw new RuntimeException("Error", e);
		}

	}

	@Override
	public void handleComment(String comment) throws RDFHandlerException {
		// ignored
	}

	@Override
	public void handleNamespace(String prefix, String uri)
			throws RDFHandlerException {
		// A prefix declared again replaces the earlier expansion; the final map is what
		// abbreviates ids and goes into the header.
		namespaceMap.put(prefix, uri);
	}

	@Override
	public void handleStatement(Statement stmt) throws RDFHandlerException {
		Resource s = stmt.getSubject();
		URI p = stmt.getPredicate();
		Value o = stmt.getObject();
		// URIs and blank nodes go through onUUU; any other object is cast to Literal.
		if (o instanceof Resource) {
			onUUU(s, p, (Resource) o);
		} else {
			onUUL(s, p, (Literal) o);
		}

		tripleCount++;
		// Reports at every 1000th statement, for example 1000, 2000, 3000.
		if (tripleCount % 1000 == 0) {
			progress("Read " + tripleCount + " triples");
		}
	}

	@Override
	public void startRDF() throws RDFHandlerException {
		progress("Start of RDF");
		try {
			// Only the document start is sent here; the header is sent in endRDF, after all
			// statements are known.
			entityHandler.onDocumentStart(ioContext);
		} catch (IOException e) {
			throw new RuntimeException("Error", e);
		}
	}

	private static void addLangTagAndDatatypeToMetadata(Metadata nodeMetadata,
			String language, URI datatype) {
		// both cannot appear in rdf
		assert language == null || datatype == null : "rdf does not allow both";
		// register
		if (language != null) {
			KgifWrites.appendToMetadata(nodeMetadata, "rdf-langTag", language);
		}
		if (datatype != null) {
			KgifWrites.appendToMetadata(nodeMetadata, "rdf-dataTypeUri",
					datatype.stringValue());
		}
	}

	/**
	 * The predicate is stored as its URI string, while subject and object keep their openrdf
	 * values, so repeated identical triples collapse in the index's sets.
	 */
	protected void onUUL(Resource s, org.openrdf.model.URI p, Literal o) {
		String pId = toUriStr(p);
		triples.index(s, pId, o);
	}

	protected void onUUU(Resource s, org.openrdf.model.URI p, Resource o) {
		String pId = toUriStr(p);
		triples.index(s, pId, o);
	}

	/**
	 * Resets state between parses and loads the default prefixes from RdfCommon.
	 */
	public void clear() {
		bnode2id.clear();
		namespaceMap.clear();
		this.namespaceMap.putAll(RdfCommon.NS_MAP_DEFAULTS);
		triples.clear();
		tripleCount = 0;
	}

	private static final Logger log = LoggerFactory
			.getLogger(RdfHandler2Kgif.class);

	protected Map<String, String> namespaceMap = new HashMap<String, String>();

	/**
	 * Keeps the parser's blank node label when Base.toId accepts it; otherwise it uses a random
	 * "r"-prefixed UUID, cached so later uses agree.
	 */
	protected String toBNodeId(BNode bnode) {
		String id = bnode2id.get(bnode);
		if (id == null) {
			id = bnode.getID();
			try {
				Base.toId(id);
			} catch (IllegalArgumentException e) {
				log.warn("Could not preserver BNode label '" + id + "'");
				id = RdfCommon.createRandomUniqueId();
			}
			bnode2id.put(bnode, id);
		}
		return id;
	}

	protected String toUriOrBnodeId(Resource r) {
		if (r instanceof BNode) {
			return toBNodeId((BNode) r);
		}
		assert r instanceof org.openrdf.model.URI;
		return toUriStr((org.openrdf.model.URI) r);
	}

	protected String toUriStr(URI r) {
		return r.stringValue();
	}

	// PO_Node = Predicate-Object Node (i.e. the outgoing edges as index)
	// POMap = POs indexed by S
	private final MapMapSetIndex<Resource, String, Value> triples = MapMapSetIndex
			.createWithSmallSets();

	/**
	 * From the collected spo data, send header, nodes and links to the entity
	 * handler. Nodes are also created for resources that are only used as
	 * predicate or object.
	 * 
	 * @param fileFormat
	 * @param fileSource
	 * @throws IOException
	 */
	public void generateKgifAndWrite(String fileFormat, String fileSource)
			throws IOException {

		// The current time in milliseconds, as a string, is passed to the header.
		Header header = KgifWrites.createHeader("KgifRdf", "0.0.2",
				System.currentTimeMillis() + "");
		Metadata metadata = new Metadata();
		header.setMetadata(metadata);
		KgifWrites.appendToMetadata(metadata, "sourceFormat", this.formatName);
		KgifWrites.appendToMetadata(metadata, "sourceFilename", this.sourceName);
		// Writes the namespace map into the header metadata so prefixed ids can be expanded by
		// readers.
		KgifNIO.appendNamespaceMapToMetadata(this.namespaceMap, metadata);
		entityHandler.onHeader(ioContext, header);

		// graph start without provenance info
		entityHandler.onGraphStart(ioContext, null);
		Set<Resource> definedNodeResources = new HashSet<Resource>();
		Set<Resource> usedNodeResources = new HashSet<Resource>();

		// iterate each sNode with its pos
		Iterator<Resource> keyIt = triples.keyIterator();
		while (keyIt.hasNext()) {
			Resource sResource = keyIt.next();
			IMapSetIndex<String, Value> po = triples.lookup(sResource);

			// Either the full URI string or the blank node id, reused for the label, the KGIF id
			// and the id-sourceSyntax metadata.
			String sRdfIdString = toUriOrBnodeId(sResource);
			Metadata nodeMetadata = new Metadata();

			// SEARCH LABEL

			String labelStr = null;
			IEntrySet<Value> labels = po
					.lookup(RdfCommon.RDFS_LABEL);
			if (labels != null) {
				// label found; can find out language

				// take english or sth
				Literal chosenLiteral = null;
				if (labels.size() >= 1) {

					// collect
					Map<String, Literal> lang2lit = new HashMap<String, Literal>();
					// Non-literal labels are ignored, and only one literal per language tag
					// survives (a later one replaces an earlier one), so duplicates of one
					// language are neither chosen nor kept as alternatives.
					for (Value v : labels.toSet()) {
						if (v instanceof Literal) {
							Literal lit = (Literal) v;
							lang2lit.put(lit.getLanguage(), lit);
						}
					}

					// search
					if (lang2lit.size() > 0) {
						// Preference order: no language tag, then "en", then "de", then whatever
						// the map yields first; e.g. "Haus"@de and "House"@en choose "House".
						chosenLiteral = lang2lit.get(null);
						if (chosenLiteral == null) {
							chosenLiteral = lang2lit.get("en");
						}
						if (chosenLiteral == null) {
							chosenLiteral = lang2lit.get("de");
						}
						if (chosenLiteral == null) {
							// choose any
							chosenLiteral = lang2lit.values().iterator().next();
						}
					}

					// register others
					for (Literal lit : lang2lit.values()) {
						// Every label not chosen is kept in N-Triples literal syntax as an
						// rdf-alternativeLabel, e.g. the "Haus"@de above.
						if (!lit.equals(chosenLiteral)) {
							String ntriplesLit = NTriples
									.toNTriplesLiteral(lit);
							KgifWrites.appendToMetadata(nodeMetadata,
									"rdf-alternativeLabel", ntriplesLit);
						}
					}
				}

				if (chosenLiteral != null) {
					// label found
					addLangTagAndDatatypeToMetadata(nodeMetadata,
							chosenLiteral.getLanguage(),
							chosenLiteral.getDatatype());
					KgifWrites.appendToMetadata(nodeMetadata, "label-source",
							"import");
					labelStr = chosenLiteral.getLabel();
				}
			}
			// With no usable literal label, a readable label is derived from the id and the
			// namespace map and flagged as generated.
			if (labelStr == null) {
				// label not found
				String prettyLabel = UriFormatter.toShortAndRelevantString(
						sRdfIdString, this.namespaceMap, true);
				labelStr = prettyLabel;
				KgifWrites.appendToMetadata(nodeMetadata, "label-source",
						"generated");
			}

			// Abbreviated with ':' when a namespace prefix matches, otherwise the unchanged URI or
			// blank node id.
			String sId = RdfCommon.toKgifId(sRdfIdString,
					this.namespaceMap);

			// create node
			Node node = KgifWrites.createNode(sId, labelStr);
			addRdfTypeInformation(nodeMetadata, sResource, sRdfIdString);
			node.setMetadata(nodeMetadata);
			definedNodeResources.add(sResource);
			// The node event gets a context refined with the node's label, while link and
			// value-node events use the plain context.
			entityHandler.onNode(this.ioContext.refine(labelStr), node);

			// for each outgoing edge; we use the iterator for efficiency
			Iterator<KeyEntryTuple<String, Value>> poIt = po.tupleIterator(
					new Wildcard<String>(), new Wildcard<Value>());
			while (poIt.hasNext()) {
				KeyEntryTuple<String, Value> ket = poIt.next();
				// we found pId, oId as property p of s

				String pUriString = ket.getKey();
				// Predicates count as used resources so that a predicate that is never a subject
				// still gets a node.
				usedNodeResources.add(new URIImpl(pUriString));
				Value oValue = ket.getEntry();
				String pId = RdfCommon.toKgifId(pUriString,
						this.namespaceMap);

				// A resource object becomes a plain link between the subject id and the object id;
				// this also applies to rdfs:label when its object is a resource.
				if (oValue instanceof Resource) {
					String oRdfIdOrBnodeIdStr = toUriOrBnodeId((Resource) oValue);
					String oId = RdfCommon.toKgifId(oRdfIdOrBnodeIdStr,
							this.namespaceMap);
					Link link = KgifWrites.createLink(sId, pId, oId);
					usedNodeResources.add((Resource) oValue);
					entityHandler.onLink(this.ioContext, link);
				} else if (pUriString.equals(RdfCommon.RDFS_LABEL)) {
					// Literal rdfs:label values were already turned into the node label and its
					// alternatives.
					continue; // handled above
				} else {

					/*
					 * oId is a literal, pId a String property. We write it as
					 * value node with a random id, so the id differs on each
					 * import.
					 */

					String uuid = RdfCommon.createRandomUniqueId();
					Literal oLiteral = (Literal) oValue;
					String label = oLiteral.getLabel();
					URI dataTypeUri = oLiteral.getDatatype();
					// A literal without a datatype is typed as xsd:string.
					String typeUriString = dataTypeUri == null ? RdfCommon.XSD_STRING
							: dataTypeUri.stringValue();
					// value node
					Node propertyValueNode = KgifWrites.createNode(uuid, label,
							typeUriString);

					// metadata...
					Metadata propertyValueNodeMetadata = new Metadata();
					KgifWrites.appendToMetadata(propertyValueNodeMetadata,
							"id-source", "generated");
					KgifWrites.appendToMetadata(propertyValueNodeMetadata,
							"pmodel-att-displayAsProperty", "true");
					addLangTagAndDatatypeToMetadata(propertyValueNodeMetadata,
							oLiteral.getLanguage(), dataTypeUri);

					propertyValueNode.setMetadata(propertyValueNodeMetadata);
					entityHandler.onNode(this.ioContext, propertyValueNode);

					// create a link such that a property value gets
					// a real string value instead of an
					// IRI+property=stringValue.
					Link link = KgifWrites.createLink(sId, pId, uuid);
					// Marks the link so the value node is shown as a property of the subject
					// rather than as a separate node.
					KgifWrites.setMetadataAttribute(link,
							RdfCommon.DISPLAY_AS_PROPERTY, "true");
					entityHandler.onLink(this.ioContext, link);
				}
			}
		}

		/*
		 * Some nodes are missing because they e.g. appear as links but have no
		 * data. Create nodes for them! Missing = resources appearing as
		 * predicate or value of a link but not as a defined node subject
		 */
		Set<Resource> undefinedNodeResources = new HashSet<Resource>();
		// For example, a predicate or object URI that never appears as a subject is left after the
		// subtraction and gets a generated node.
		undefinedNodeResources.addAll(usedNodeResources);
		undefinedNodeResources.removeAll(definedNodeResources);
		for (Resource rdfResource : undefinedNodeResources) {

			// Blank nodes resolve through bnode2id, so an object-only blank node keeps the id
			// already used in its links.
			String rdfId = toUriOrBnodeId(rdfResource);
			String prettyLabel = UriFormatter.toShortAndRelevantString(rdfId,
					this.namespaceMap, true);
			String kgifId = RdfCommon.toKgifId(rdfId,
					this.namespaceMap);
			Node node = KgifWrites.createNode(kgifId, prettyLabel);
			Metadata autogenNodeMetadata = new Metadata();
			addRdfTypeInformation(autogenNodeMetadata, rdfResource, rdfId);
			KgifWrites.appendToMetadata(autogenNodeMetadata, "id-source",
					"generated");
			KgifWrites.appendToMetadata(autogenNodeMetadata, "label-source",
					"generated");
			node.setMetadata(autogenNodeMetadata);
			entityHandler.onNode(this.ioContext, node);
			definedNodeResources.add(rdfResource);
		}

	}

	/**
	 * Logs at trace level and also forwards to the context's reporter when one is set.
	 */
	protected void progress(String progressMessage) {
		if (log.isTraceEnabled()) {
			log.trace("Progress: " + progressMessage);
		}
		if (ioContext.getProcessProgressReporter() != null) {
			ioContext.getProcessProgressReporter()
					.reportProgress(progressMessage);
		}
	}

	/**
	 * Adapts an IoProgressReporter to the stream reporter interface; with a null iop, progress
	 * messages are dropped.
	 */
	public void setProgressReporter(final IoProgressReporter iop) {
		IStreamProcessProgressReporter progress = new IStreamProcessProgressReporter() {
			@Override
			public void reportProgress(String progressMessage) {
				if (iop != null) {
					iop.reportProgress(progressMessage);
				}
			}
		};
		this.ioContext.setProgressReporter(progress);
	}
}

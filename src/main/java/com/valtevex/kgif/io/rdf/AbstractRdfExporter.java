package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.common.IKgifExporter;
import com.valtevex.kgif.io.common.IKgifImporterExporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.impl.AbstractExporter;
import com.valtevex.kgif.io.common.util.KgifNIO;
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

import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.texthtml.text.JspWikiSyntax;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.BNodeImpl;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.StatementImpl;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFWriter;
import org.openrdf.rio.RDFWriterFactory;
import org.openrdf.rio.rdfxml.util.RDFXMLPrettyWriter;
import org.xydra.index.EnumUtils;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Streams KGIF events into an RDF writer; links and properties whose nodes have not been seen yet
 * are parked in a waiting index and written once every referenced node has arrived.
 */
public abstract class AbstractRdfExporter extends AbstractExporter implements IKgifExporter {

	private static final Logger log = LoggerFactory.getLogger(AbstractRdfExporter.class);

	private static final URI rdfs_label = new URIImpl("http://www.w3.org/2000/01/rdf-schema#label");

	@SuppressWarnings("unused")
	public static void main(final String[] args) throws RDFHandlerException {
		final RDFWriter w = new RDFXMLPrettyWriter(System.out);
		w.startRDF();
		w.handleComment("foo");
		final Statement s = new StatementImpl(new URIImpl("foo:Bar"), new URIImpl("foo:Blop"), new URIImpl("foo:Baz"));
		w.handleStatement(s);
		w.endRDF();
		System.out.flush();
	}

	/**
	 * Picks the most specific literal: language tag first, then the datatype URI from metadata,
	 * then the KGIF content type if it is an IRI other than xsd:string, else a plain literal.
	 */
	private static Literal toRdfLiteral(final String content, final String contentType, final Metadata metadata) {
		assert content != null;

		// in KGIF, we save extra info about RDF literals as metadata
		final String langTag = KgifReads.getMetadataAttribute(metadata, "rdf-langTag");
		final String dataTypeUri = KgifReads.getMetadataAttribute(metadata, "rdf-dataTypeUri");

		// RDF does not allow both langTag and dataTypeUri, so we assume only one
		// is there; if both are there we might be in trouble
		assert langTag == null || dataTypeUri == null : "rdf does not allow both";

		// to create most specific literal, do we have the info?
		LiteralImpl lit;
		if (langTag != null) {
			lit = new LiteralImpl(content, langTag);
		} else {
			if (dataTypeUri != null) {
				lit = new LiteralImpl(content, new URIImpl(dataTypeUri));
			} else {
				// fall back to KGIF level content type:
				// in RDF, we have to have a datatype URI, otherwise this is a
				// "simple literal" / untyped, effectively equals to xsd:string
				// "Datatyped literals that have the datatype
				// http://www.w3.org/2001/XMLSchema#string
				// MUST be considered to be the same as simple literals."
				if (contentType != null && !contentType.equals("http://www.w3.org/2001/XMLSchema#string") && JspWikiSyntax.isIri(contentType)) {
					// we assume contentType is a URI for the datatype
					lit = new LiteralImpl(content, new URIImpl(contentType));
				} else {
					lit = new LiteralImpl(content);
				}
			}
		}
		return lit;
	}

	protected abstract RDFWriterFactory getWriterFactory();

	private long generatedTriplesCount = 0;

	/**
	 * Filled only by onFoundNode; a node id absent here means its resource is not known yet.
	 */
	private final Map<String, Resource> nodeId2rdfResource = new HashMap<String, Resource>();

	/**
	 * Maps a missing node id to every link or property waiting on it; one link can sit under up to
	 * three ids at once.
	 */
	private final MapSetIndex<String, Object> nodeId2waitingLinkOrProperty = MapSetIndex.createWithFastEntrySets();

	private SortedMap<String, String> nsMap;

	private RDFWriter rdfWriter;

	/**
	 * Ids are recorded but never consulted here; entries waiting on a suppressed node are dropped
	 * in onSuppresedNode.
	 */
	private final Set<String> suppressedNodeIds = new HashSet<String>();

	private boolean isSuppressed(final Link link) {
		return this.exportConf != null && !this.exportConf.shouldExport(link);
	}

	private boolean isSuppressed(final Node node) {
		if (this.exportConf == null) {
			return false;
		}
		return !this.exportConf.shouldExport(node);
	}

	private boolean isSuppressed(final Property property) {
		return this.exportConf != null && !this.exportConf.shouldExport(property);
	}

	@Override
	public void onDocumentEnd(final IIoContext ioContext) throws IOException, KgifReadWriteException {
		assert this.rdfWriter != null : "Call setOutputStream(...) first";
		try {
			this.rdfWriter.endRDF();
			reportProgress("End of KGIF document");
			this.w.flush();
		} catch (RDFHandlerException e) {
			throw new IOException("RDF Output Error", e);
		}

	}

	@Override
	public void onDocumentStart(final IIoContext ioContext) throws IOException, KgifReadWriteException {
		assert this.rdfWriter != null : "Call setOutputStream(...) first";
		try {
			this.rdfWriter.startRDF();
			reportProgress("Start of KGIF document");
		} catch (RDFHandlerException e) {
			throw new IOException("RDF Output Error", e);
		}

	}

	@Override
	public void onFooter(final IIoContext ioContext, final Footer footer) {
		// nothing to do
	}

	/**
	 * Registers the resource before replaying waiters, so processLink and processProperty now find
	 * it; waiters still missing another node re-index themselves.
	 */
	private void onFoundNode(final String nodeId, final Resource resource) throws RDFHandlerException {
		this.nodeId2rdfResource.put(nodeId, resource);
		final IEntrySet<Object> entrySet = this.nodeId2waitingLinkOrProperty.lookup(nodeId);
		if (entrySet != null) {
			// The waiting entry is removed before replay, because replay may index the same object
			// again under other ids.
			this.nodeId2waitingLinkOrProperty.deIndex(nodeId);
			// Iterates a snapshot, since replay mutates the index.
			for (final Object o : entrySet.toSet()) {
				processLinkOrProperty(o);
			}
		}
	}

	/**
	 * The literal is not stored, so a property-style node never enters nodeId2rdfResource, and
	 * links or properties pointing at it keep waiting.
	 */
	private void onFoundProperty(final String nodeId, final Literal lit) throws RDFHandlerException {
		final IEntrySet<Object> entrySet = this.nodeId2waitingLinkOrProperty.lookup(nodeId);
		if (entrySet != null) {
			this.nodeId2waitingLinkOrProperty.deIndex(nodeId);
			for (final Object obj : entrySet.toSet()) {
				processLinkOrProperty(obj);
			}
		}
	}

	@Override
	public void onGraphEnd(final IIoContext ioContext) throws IOException, KgifReadWriteException {
		assert this.rdfWriter != null : "Call setOutputStream(...) first";
		reportProgress("End of KGIF graph");
	}

	@Override
	public void onGraphStart(final IIoContext ioContext, final Metadata metadata) throws IOException, KgifReadWriteException {
		assert this.rdfWriter != null : "Call setOutputStream(...) first";
		// ignore metadata
		reportProgress("Start of KGIF graph");
	}

	@Override
	public void onHeader(final IIoContext ioContext, final Header header) throws IOException, KgifReadWriteException {
		assert this.rdfWriter != null : "Call setOutputStream(...) first";
		assert header != null;

		// Rebuilt on every header; header namespaces are added after the defaults and so override
		// a default with the same prefix.
		this.nsMap = new TreeMap<String, String>();
		this.nsMap.putAll(RdfCommon.NS_MAP_DEFAULTS);
		KgifNIO.getNamespacesToMap(header, this.nsMap);

		// ignore metadata
		// write namespaces to RDF output
		for (final Map.Entry<String, String> entry : this.nsMap.entrySet()) {
			try {
				this.rdfWriter.handleNamespace(entry.getKey(), entry.getValue());
			} catch (RDFHandlerException e) {
				throw new KgifReadWriteException("Error", "onHeader", e);
			}
		}

		reportProgress("Done with KGIF header");
	}

	@Override
	public void onLink(final IIoContext ioContext, final Link link) throws IOException, KgifReadWriteException {
		assert this.rdfWriter != null : "Call setOutputStream(...) first";
		try {
			if (isSuppressed(link)) {
				return;
			}
			processLink(link);
		} catch (RDFHandlerException e) {
			throw new IOException("RDF Output Error", e);
		}
	}

	@Override
	public void onNode(final IIoContext ioContext, final Node node) throws IOException, KgifReadWriteException {
		// Suppression is checked before the writer assertion, so suppressed nodes are handled even
		// without a sink.
		if (isSuppressed(node)) {
			onSuppresedNode(node.getId());
			return;
		}
		assert this.rdfWriter != null : "Call setOutputStream(...) first";

		try {
			// is part of a statement
			if ("true".equals(KgifReads.getMetadataAttribute(node.getMetadata(), "pmodel-att-displayAsProperty"))) {
				final Label label = node.getLabel();
				final Literal lit;
				if (label != null) {
					lit = toRdfLiteral(label.getContent(), label.getContentType(), node.getMetadata());
				} else {
					lit = new LiteralImpl("");
				}
				onFoundProperty(node.getId(), lit);
			} else {

				/* is a resource */
				Resource sResource = null;

				final String rdfResourceIdSourceSyntax = KgifReads.getMetadataAttribute(node.getMetadata(), "id-sourceSyntax");
				if (rdfResourceIdSourceSyntax != null) {
					final String idSemanticsStr = KgifReads.getMetadataAttribute(node.getMetadata(), "id-semantics");
					// An unknown or absent id-semantics yields null, and the node falls through to
					// namespace expansion below.
					final IKgifImporterExporter.IdSemantics idSemantics = EnumUtils.valueOf(IKgifImporterExporter.IdSemantics.class, idSemanticsStr);
					if (idSemantics != null) {
						switch (idSemantics) {
						case bnode:
							// TODO check if string is a proper NTriples bnode "_:foo"
							sResource = new BNodeImpl(rdfResourceIdSourceSyntax);
							break;
						case uri:
							// TODO check if string is a proper NTriples URI e.g. "<ex:foo>"
							sResource = new URIImpl(rdfResourceIdSourceSyntax);
							break;
						default:
							break;
						}
					}
				}

				if (sResource == null) {
					final String localNodeIdStr;
					if (rdfResourceIdSourceSyntax == null) {
						// we have the luxury not to have a compressed QName or
						// prefix to worry about, from the KGIF native format
						localNodeIdStr = node.getId();
					} else {
						localNodeIdStr = rdfResourceIdSourceSyntax;
					}
					final String fullIdStr = ItemSets.expandNamespace(localNodeIdStr, this.nsMap, ":");
					sResource = new URIImpl(fullIdStr);
				}

				// RDF label?
				final Label kgifLabel = node.getLabel();
				if (kgifLabel != null) {
					// suppress labels that are generated by KGIF processing
					// and caused by missing labels note, that we store all
					// alternative labels
					if (!"generated".equals(KgifReads.getMetadataAttribute(node.getMetadata(), "label-source"))) {
						final Literal lit = toRdfLiteral(kgifLabel.getContent(), kgifLabel.getContentType(), node.getMetadata());
						writeStatement(sResource, rdfs_label, lit);
					}
				}

				final List<String> alternativeLabels = KgifReads.getMetadataAttributeAsList(node.getMetadata(), "rdf-alternativeLabel");
				for (final String altLabel : alternativeLabels) {
					// FIXME the NTriplesLiteral has to accept the whole string,
					// escape chars and all, without backslashes removed by
					// Reads
					final Literal lit = NTriples.fromNTriplesLiteral(altLabel);
					writeStatement(sResource, rdfs_label, lit);
				}

				/* note this resource has been seen */
				onFoundNode(node.getId(), sResource);
			}
		} catch (RDFHandlerException e) {
			throw new IOException("RDF Output Error", e);
		}
	}

	@Override
	public void onProperty(final IIoContext ioContext, final Property property) throws IOException, KgifReadWriteException {
		assert this.rdfWriter != null : "Call setOutputStream(...) first";

		try {
			if (isSuppressed(property)) {
				return;
			}
			processProperty(property);
		} catch (RDFHandlerException e) {
			throw new IOException("RDF Output Error", e);
		}
	}

	/**
	 * Removes every deferred link or property that involves this node from all its index keys, so
	 * it can never be written later.
	 */
	private void onSuppresedNode(final String nodeId) {
		this.suppressedNodeIds.add(nodeId);

		/*
		 * we use a waiting-index, now we have to unregister every link and property that
		 * is somehow related to that suppressed node
		 */
		final IEntrySet<Object> links = this.nodeId2waitingLinkOrProperty.lookup(nodeId);
		if (links != null) {
			final Set<Object> set = links.toSet();
			// The snapshot is taken before deIndex, because the loop below removes the same
			// objects again under their other ids.
			this.nodeId2waitingLinkOrProperty.deIndex(nodeId);
			for (final Object obj : set) {
				if (obj instanceof Link) {
					final Link link = (Link) obj;
					final String s = link.getFrom();
					final String p = link.getType();
					final String o = link.getTo();
					this.nodeId2waitingLinkOrProperty.deIndex(s, link);
					this.nodeId2waitingLinkOrProperty.deIndex(p, link);
					this.nodeId2waitingLinkOrProperty.deIndex(o, link);
				} else {
					assert obj instanceof Property;
					final Property property = (Property) obj;
					final String s = property.getSourceEntityId();
					final String p = property.getKey();
					this.nodeId2waitingLinkOrProperty.deIndex(s, property);
					this.nodeId2waitingLinkOrProperty.deIndex(p, property);
				}
			}
		}
	}

	/**
	 * @param link
	 * @return true if link could be processed and written out; false if it had to
	 *         be deferred for later
	 * @throws RDFHandlerException
	 */
	private boolean processLink(final Link link) throws RDFHandlerException {
		// Each missing id is indexed separately, so the link waits under every id still unresolved
		// and is retried when any one of them appears.
		boolean canProcessNow = true;
		// from, predicate, to might or might not be internal nodes
		// note although the IRI for subject, predicate, and object may be a
		// relative IRI, IRIs identify resources and resources are represented
		// by their absolute IRI
		Resource sResource;
		Resource pResource;
		Resource oResource;
		sResource = this.nodeId2rdfResource.get(link.getFrom());
		if (sResource == null) {
			this.nodeId2waitingLinkOrProperty.index(link.getFrom(), link);
			canProcessNow = false;
		}
		// The predicate is cast to URI when written; a predicate node resolved to a blank node
		// would fail that cast.
		pResource = this.nodeId2rdfResource.get(link.getType());
		if (pResource == null) {
			this.nodeId2waitingLinkOrProperty.index(link.getType(), link);
			canProcessNow = false;
		}
		oResource = this.nodeId2rdfResource.get(link.getTo());
		// Returns before checking canProcessNow; from and type were already indexed above when
		// missing.
		if (oResource == null) {
			this.nodeId2waitingLinkOrProperty.index(link.getTo(), link);
			// optims: do not set canProcessNow = false;
			// because we ignore it
			return false; // not processed: "to" resource is missing
		}
		if (canProcessNow) {
			writeStatement(sResource, (URI) pResource, oResource);
			// all resources have been seen, link was successfully processed and
			// written out
			return true;
		}
		return false;
	}

	private void processLinkOrProperty(final Object o) throws RDFHandlerException {
		if (o instanceof Link) {
			processLink((Link) o);
		} else {
			assert o instanceof Property;
			processProperty((Property) o);
		}
	}

	/**
	 * Writes the property out if all its resources have been seen, otherwise
	 * defers it for later.
	 * 
	 * @param property
	 */
	private void processProperty(final Property property) throws RDFHandlerException {
		boolean canProcessNow = true;

		Resource sResource;
		Resource pResource;

		// Same deferral scheme as processLink, but with only subject and key; the value is a
		// literal taken from the property content.
		sResource = this.nodeId2rdfResource.get(property.getSourceEntityId());
		if (sResource == null) {
			this.nodeId2waitingLinkOrProperty.index(property.getSourceEntityId(), property);
			canProcessNow = false;
		}
		pResource = this.nodeId2rdfResource.get(property.getKey());
		if (pResource == null) {
			this.nodeId2waitingLinkOrProperty.index(property.getKey(), property);
			canProcessNow = false;
		}
		if (!canProcessNow) {
			return;
		}

		/* all resources have been seen, property can be written out */

		final Content content = property.getContent();
		final Literal oLit = toRdfLiteral(content.getContent(), content.getContentType(), property.getMetadata());
		writeStatement(sResource, (URI) pResource, oLit);
	}

	private void reportProgress(final String progressMessage) {
		// we use a logger and a progress reporter alternatively, because these
		// classes are used in various ways where sometimes one fits better
		// than the other
		log.info("PROGRESS: " + progressMessage);
		if (this.iop != null) {
			this.iop.reportProgress(progressMessage);
		}
	}

	@Override
	public void setSink(final IStreamSink sink) throws IOException {
		this.sink = sink;
		this.w = sink.openWriter();
		this.rdfWriter = getWriterFactory().getWriter(this.w);
	}

	/**
	 * Every written statement passes here, so the progress message appears every 1000 triples,
	 * e.g. at 1000 and 2000.
	 */
	private void writeStatement(final Resource sResource, final URI pURI, final Value oValue) throws RDFHandlerException {
		final StatementImpl stmt = new StatementImpl(sResource, pURI, oValue);
		this.rdfWriter.handleStatement(stmt);
		this.generatedTriplesCount++;
		if (this.generatedTriplesCount % 1000 == 0) {
			reportProgress("Wrote " + this.generatedTriplesCount + " triples ...");
		}
	}

}

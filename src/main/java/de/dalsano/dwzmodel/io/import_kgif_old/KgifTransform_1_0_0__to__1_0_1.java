package de.dalsano.dwzmodel.io.import_kgif_old;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.gen.Content;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Label;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;
import com.valtevex.kgif.v1_0_1.read.KgifReadWriteException;
import com.valtevex.kgif.v1_0_1.read.KgifReader;
import com.valtevex.kgif.v1_0_1.write.KgifReads;
import com.valtevex.kgif.v1_0_1.write.KgifWrites;
import com.valtevex.kgif.v1_0_1.write.WritingEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Transform from KGIF v1_0_0 to v1_0_1 on a stream level
 */
public class KgifTransform_1_0_0__to__1_0_1 implements IStreamTransformer {
	
	private static final Logger log = LoggerFactory.getLogger(KgifTransform_1_0_0__to__1_0_1.class);
	
	@Override
	public String getLabel() {
		return "KGIF 1.0.0 to 1.0.1";
	}
	
	@Override
	public void transform(IStreamSource source, IStreamSink sink, IoProgressReporter iop) throws IOException, KgifReadWriteException {
		// Resources close in reverse order: reader, then writer, so all output is written before
		// the sink's writer closes.
		try (Writer kgif1_0_1writer = sink.openWriter()) {
			try (Reader reader = source.getReader()) {
				// backwards, we create the writer and then chain the reader
				// into it
				try {
					WritingEntityHandler weh1_0_1 = new WritingEntityHandler(kgif1_0_1writer);
					// The 1.0.0 handler wraps the 1.0.1 writing handler, so every event read is
					// converted and written on the fly.
					EntityHandler1_0_0 eh1_0_0 = new EntityHandler1_0_0(weh1_0_1);
					try (KgifReader kr1_0_0 = new KgifReader(reader, eh1_0_0)) {
						
						// read
						kr1_0_0.read();
						
					}
				} catch (JAXBException e) {
					log.warn("Error", e);
					throw new IOException(e);
				}
			}
		}
	}
	
	/**
	 * Turns 1.0.0 events into 1.0.1 events. Nodes and property links are held back until graph
	 * end, because a link's target node may come after the link.
	 */
	static class EntityHandler1_0_0 implements IEntityHandler {
		
		private final IEntityHandler eh1_0_1;
		
		/**
		 * KGIF 1.0.0: The {@link Metadata} of Links may contain a Metadata
		 * Attribute "pmodel-att-displayAsProperty" (Boolean). When set to TRUE,
		 * this Link is expected to be special
		 */
		public static final String ATTRIBUTE_DISPLAY_AS_PROPERTY = "pmodel-att-displayAsProperty";
		
		public EntityHandler1_0_0(IEntityHandler eh1_0_1) {
			this.eh1_0_1 = eh1_0_1;
		}
		
		/**
		 * Map from node-id to node. Note: this assumes unique node-ids and
		 * unique label-ids. Therefore, we'd be able to use a set instead.
		 */
		private final Map<String, Node> nodes = new HashMap<String, Node>();
		
		private final Set<Link> propertyLinks = new HashSet<Link>();
		
		@Override
		public void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException {
			Metadata metadata = link.getMetadata();
			// Without metadata, or without the attribute, the link is treated as a normal link.
			String displayAsPropertyStr = "false";
			if (metadata != null) {
				displayAsPropertyStr = KgifReads.getAttributeValue(metadata, ATTRIBUTE_DISPLAY_AS_PROPERTY, displayAsPropertyStr);
			}
			boolean displayAsProperty = Boolean.parseBoolean(displayAsPropertyStr);
			if (displayAsProperty) {
				// store in propertyLinks set, they will be delivered on
				// graph-end 1) links, then 2) nodes
				propertyLinks.add(link);
			} else {
				// deliver this link directly to the KGIF 1.0.1 handler
				eh1_0_1.onLink(ioContext, link);
			}
		}
		
		@Override
		public void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException {
			// A later node with the same id replaces the earlier one.
			nodes.put(node.getId(), node);
		}
		
		@Override
		public void onGraphEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
			
			// feed all too-simple "Links" as KGIF 1.0.1 properties to the
			// KGIF 1.0.1 handler
			Set<String> consumedNodeIds = new HashSet<String>();
			for (Link link : propertyLinks) {
				// Example: a link from A of type t to node B with label "x" becomes property t on
				// A with content "x", and B is never written as a node.
				Property property = new Property();
				property.setId(link.getId());
				Metadata metadata = link.getMetadata();
				property.setMetadata(metadata);
				// clean metadata from non-existent KGIF 1.0.1 attributes
				KgifWrites.setMetadataAttribute(property, ATTRIBUTE_DISPLAY_AS_PROPERTY, null);
				
				String sStr = link.getFrom();
				property.setSourceEntityId(sStr);
				String pStr = link.getType();
				property.setKey(pStr);
				
				String oStr = link.getTo();
				Node valueNode = nodes.get(oStr);
				// The target node must exist; with assertions off, a missing node fails with a
				// NullPointerException when its label is read.
				assert valueNode != null;
				// Marking the node as consumed keeps it out of the node output below, so it appears
				// only as property content.
				consumedNodeIds.add(oStr);
				
				Label label = valueNode.getLabel();
				Content content = new Content();
				content.setContent(label.getContent());
				content.setContentType(label.getContentType());
				property.setContent(content);
				
				eh1_0_1.onProperty(ioContext, property);
			}
			nodes.keySet().removeAll(consumedNodeIds);
			
			// feed all nodes minus those that were consumed by properties to
			// the KGIF 1.0.1 handler
			for (Node node : nodes.values()) {
				// The remaining nodes come out in hash map order, not in file order.
				eh1_0_1.onNode(ioContext, node);
			}
			
			// finish
			eh1_0_1.onGraphEnd(ioContext);
		}
		
		@Override
		public void close() throws IOException, KgifReadWriteException {
			eh1_0_1.close();
		}
		
		@Override
		public void onDocumentEnd(IIoContext ioContext) throws IOException {
			eh1_0_1.onDocumentEnd(ioContext);
		}
		
		@Override
		public void onDocumentStart(IIoContext ioContext) throws IOException {
			eh1_0_1.onDocumentStart(ioContext);
		}
		
		@Override
		public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException {
			eh1_0_1.onGraphStart(ioContext, metadata);
		}
		
		@Override
		public void onHeader(IIoContext ioContext, Header header) throws IOException {
			// remove version data from intermediate KGIF 1.0.1 model
			header.setSchemaVersionDate(null);
			// The 1.0.0 version fields are cleared so the 1.0.1 output does not claim the old
			// schema version.
			header.setSchemaVersionNumber(null);
			eh1_0_1.onHeader(ioContext, header);
		}
		
		@Override
		public void onProperty(IIoContext ioContext, Property property) throws IOException {
			eh1_0_1.onProperty(ioContext, property);
		}
	}
	
}

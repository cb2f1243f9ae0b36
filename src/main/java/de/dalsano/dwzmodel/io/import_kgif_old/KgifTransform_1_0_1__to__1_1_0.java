/*
 * Converts a KGIF 1.0.1 character stream into KGIF 1.1.0 by letting the 1.0.1 reader parse the
 * source and push each entity into an adapter. The adapter rebuilds each entity as its 1.1.0
 * generated counterpart and forwards it to a writing handler bound to the sink's writer. Document
 * and graph lifecycle events pass straight through, while headers, nodes, links and properties are
 * copied field by field. Missing metadata or property content becomes an empty 1.1.0 object,
 * whereas missing node content or label is left unset.
 */
package de.dalsano.dwzmodel.io.import_kgif_old;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.gen.Attribute;
import com.valtevex.kgif.v1_0_1.gen.Content;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Label;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;
import com.valtevex.kgif.v1_0_1.read.KgifReader;
import com.valtevex.kgif.v1_1_0.write.KgifWrites;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifTransform_1_0_1__to__1_1_0 implements IStreamTransformer {

	private static final Logger log = LoggerFactory.getLogger(KgifTransform_1_0_1__to__1_1_0.class);

	@Override
	public void transform(IStreamSource in, IStreamSink out, IoProgressReporter iop) throws IOException {

		// The writer is opened before the reader, so try-with-resources closes the KGIF reader
		// first, then the source reader, and the sink writer last.
		Writer writer = out.openWriter();
		try (writer) {
			Reader reader = in.getReader();
			try (reader) {

				var writingHandler = new WritingEntityHandler(writer);
				// The chain is reader, then 1.0.1 adapter, then 1.1.0 writing handler; each parsed
				// entity flows synchronously down this chain during read().
				var entityHandler1_0_1 = new EntityHandler1_0_1(writingHandler);
				var kReader = new KgifReader(reader, entityHandler1_0_1);
				try (kReader) {
					kReader.read();
				}
			}
		}
	}

	@Override
	public String getLabel() {

		return "KGIF 1.0.1 to 1.1.0";
	}

	/**
	 * Adapter from the 1.0.1 handler callbacks to a 1.1.0 handler, which receives every event in
	 * the order the reader emits it.
	 */
	static class EntityHandler1_0_1 implements IEntityHandler {

		private final com.valtevex.kgif.v1_1_0.IEntityHandler targetHandler;

		public EntityHandler1_0_1(com.valtevex.kgif.v1_1_0.IEntityHandler targetHandler) {
			this.targetHandler = targetHandler;
		}

		@Override
		public void close() throws IOException {

			targetHandler.close();
		}

		@Override
		public void onDocumentEnd(IIoContext ioContext) throws IOException {

			targetHandler.onDocumentEnd(ioContext);
		}

		@Override
		public void onDocumentStart(IIoContext ioContext) throws IOException {

			targetHandler.onDocumentStart(ioContext);
		}

		@Override
		public void onGraphEnd(IIoContext ioContext) throws IOException {

			targetHandler.onGraphEnd(ioContext);

		}

		@Override
		public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException {

			targetHandler.onGraphStart(ioContext, convert(metadata));
		}

		@Override
		public void onHeader(IIoContext ioContext, Header header) throws IOException {

			var header1_1_0 = new com.valtevex.kgif.v1_1_0.gen.Header();
			header1_1_0.setFileCreated(header.getFileCreated());
			header1_1_0.setFileLastModified(header.getFileLastModified());
			// Schema version date and number are explicitly left null instead of being taken from
			// the 1.0.1 header.
			header1_1_0.setSchemaVersionDate(null);
			header1_1_0.setSchemaVersionNumber(null);
			header1_1_0.setToolName(header.getToolName());
			header1_1_0.setToolVersionNumber(header.getToolVersionNumber());
			header1_1_0.setMetadata(convert(header.getMetadata()));
			targetHandler.onHeader(ioContext, header1_1_0);
		}

		/**
		 * Never returns null: a null metadata or a null attribute list yields an empty 1.1.0
		 * Metadata. Attributes are appended in list order, so two source attributes produce two
		 * appended entries with the same names and contents.
		 */
		private static com.valtevex.kgif.v1_1_0.gen.Metadata convert(Metadata metadata) {
			var metadata110 = new com.valtevex.kgif.v1_1_0.gen.Metadata();
			if (metadata != null) {
				List<Attribute> atts = metadata.getAttribute();
				if (atts != null) {
					for (Attribute att : atts) {
						KgifWrites.appendToMetadata(metadata110, att.getName(), att.getContent());
					}
				}
			}
			return metadata110;
		}

		@Override
		public void onLink(IIoContext ioContext, Link link) throws IOException {

			var linkDst = new com.valtevex.kgif.v1_1_0.gen.Link();
			String id = link.getId();
			// The id is set only when present, so a link without an id keeps whatever default the
			// new 1.1.0 Link has.
			if (id != null) {
				linkDst.setId(id);
			}
			linkDst.setFrom(link.getFrom());
			linkDst.setType(link.getType());
			linkDst.setTo(link.getTo());
			linkDst.setMetadata(convert(link.getMetadata()));
			targetHandler.onLink(ioContext, linkDst);

		}

		@Override
		public void onNode(IIoContext ioContext, Node node) throws IOException {

			var nodeDst = new com.valtevex.kgif.v1_1_0.gen.Node();
			String nodeId = node.getId();
			if (nodeId != null) {
				nodeDst.setId(nodeId);
			}
			Content content = node.getContent();
			// Unlike properties, a node without content or label gets no empty placeholder; the
			// field stays unset.
			if (content != null) {
				var contentDst = new com.valtevex.kgif.v1_1_0.gen.Content();
				contentDst.setContent(content.getContent());
				contentDst.setContentType(content.getContentType());
				contentDst.setParseType(content.getParseType());
				nodeDst.setContent(contentDst);
			}
			Label label = node.getLabel();
			if (label != null) {
				// Only content and content type exist on a label; no parse type is carried over.
				var labelDst = new com.valtevex.kgif.v1_1_0.gen.Label();
				labelDst.setContent(label.getContent());
				labelDst.setContentType(label.getContentType());
				nodeDst.setLabel(labelDst);
			}

			nodeDst.setMetadata(convert(node.getMetadata()));
			targetHandler.onNode(ioContext, nodeDst);

		}

		@Override
		public void onProperty(IIoContext ioContext, Property property) throws IOException {

			var property110 = new com.valtevex.kgif.v1_1_0.gen.Property();
			property110.setId(property.getId());
			property110.setKey(property.getKey());
			property110.setSourceEntityId(property.getSourceEntityId());

			// The Content converter always returns an object, so every converted property carries
			// a Content even when the source had none.
			property110.setContent(convert(property.getContent()));

			property110.setMetadata(convert(property.getMetadata()));

			targetHandler.onProperty(ioContext, property110);

		}

		/**
		 * A null source yields a Content with no fields set; otherwise content, content type and
		 * parse type are copied one to one.
		 */
		private static com.valtevex.kgif.v1_1_0.gen.Content convert(Content content) {
			var dstContent = new com.valtevex.kgif.v1_1_0.gen.Content();
			if (content != null) {
				dstContent.setContent(content.getContent());
				dstContent.setContentType(content.getContentType());
				dstContent.setParseType(content.getParseType());
			}
			return dstContent;
		}
	}

}

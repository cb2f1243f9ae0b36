/*
 * Reads a KGIF 1.1.0 stream, repairs its entities on the fly and passes them to another entity
 * handler, or writes them to a sink through a WritingEntityHandler. The reader pushes each entity
 * into the inner RepairingEntityHandler, which drops nodes, links and properties whose ID was
 * already seen. It normalises content types and, when the job asks for it, strips text that is not
 * valid XML 1.0 before forwarding. At graph end it asks the shared MissingNodeIdEntityHandler
 * which node IDs were missing and adds them through KgifRepairs before the base handler ends the
 * graph.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.KgifRepairJob;
import com.valtevex.kgif.io.common.util.KgifRepairs;
import com.valtevex.kgif.io.common.util.TransformingEntityHandler;
import com.valtevex.kgif.util.CleanXML;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Label;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.read.KgifReader;
import com.valtevex.kgif.v1_1_0.read.MissingNodeIdEntityHandler;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * A repairing transformer for KGIF 1.1.0
 * <p>
 * Streams.
 */
public class AutorepairTransformer implements IStreamTransformer {

	/**
	 * Repair settings; read for the XML 1.0 cleaning switch and handed to KgifRepairs when missing
	 * nodes are added.
	 */
	private final KgifRepairJob job;

	/**
	 * Created once in the constructor and shared by the duplicate check, link tracking and graph
	 * end, so IDs recorded here persist for the lifetime of this transformer.
	 */
	private final MissingNodeIdEntityHandler missingNodeEntityHandler;

	@Override
	public void transform(IStreamSource source, IStreamSink sink, IoProgressReporter iop) throws IOException {

		// The nesting closes the entity writer before the sink's writer, and the finally block
		// closes the source even when parsing or writing throws.
		try {
			try (Writer writer = sink.openWriter()) {
				try (WritingEntityHandler entityWriter = new WritingEntityHandler(writer)) {
					transformToEntityHandler(source, entityWriter, iop);
				}
			}
		} finally {
			source.close();
		}
	}

	public void transformToEntityHandler(final IStreamSource source, final IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {
		// The reader is not closed here; transform closes the source, and callers of this method
		// own that step.
		Reader reader = source.getReader();
		/* Parse XML into KGIF model */
		RepairingEntityHandler repairingHandler = new RepairingEntityHandler(entityHandler);
		// A KgifReadWriteException is reported to iop and not rethrown, so the method returns
		// normally and everything forwarded before the error stays in the output.
		try (KgifReader kgifReader = new KgifReader(reader, repairingHandler)) {
			kgifReader.read();
		} catch (KgifReadWriteException e) {
			/* illegal XML */
			iop.reportProgress("Parse problem at (line:col) " + e.getParseLocation() + ": " + e);
			iop.reportException(e);
		}

	}

	@Override
	public String getLabel() {
		return "KGIF-Auto-Repair";
	}

	public AutorepairTransformer(KgifRepairJob repairJob) {
		super();
		this.job = repairJob;
		this.missingNodeEntityHandler = new MissingNodeIdEntityHandler();
	}

	/**
	 * Returns true when currentId was recorded before, which makes the caller drop the current
	 * entity and keep the first one. The message says whether both objects are field-by-field
	 * equal, as judged by reflection. Messages are only sent when the context has a progress
	 * reporter.
	 */
	private boolean isSameAsBefore(IIoContext ioContext, String currentId, Object current) {
		assert currentId != null;
		// ID check

		Object before = this.missingNodeEntityHandler.lookupIdAndRecord(currentId, current);
		if (before == null) {
			return false;
		}
		{
			// already seen.
			if (ioContext.getProcessProgressReporter() != null) {
				boolean sameContent = EqualsBuilder.reflectionEquals(before, current);
				if (sameContent) {
					ioContext.getProcessProgressReporter().reportProgress(
							"Found same ID as before ('" + currentId + "'). Ignoring this occasion: " + current + ". Using this: " + before);
				} else {
					ioContext.getProcessProgressReporter().reportProgress(
							"Found same ID as before ('" + currentId + "'). This time with different content: " + current + ". Using this: "
									+ before);
				}
			}
			return true;
		}
	}

	private class RepairingEntityHandler extends TransformingEntityHandler implements IEntityHandler {

		public RepairingEntityHandler(IEntityHandler baseEntityHandler) {
			super(baseEntityHandler);
		}

		@Override
		public void close() throws KgifReadWriteException, IOException {
			// Closes the ID tracker first, then the wrapped handler.
			missingNodeEntityHandler.close();
			this.base.close();
		}

		@Override
		public void onGraphEnd(IIoContext ioContext) throws IOException {
			assert ioContext != null;

			// Missing IDs are gathered from the links registered during the stream, so the added
			// nodes are written before the base handler sees the graph end.
			Set<String> missingNodeIds = missingNodeEntityHandler.getMissingNodeIdStrings();
			KgifRepairs.addMissingNodes(ioContext, job, missingNodeIds, base);

			this.base.onGraphEnd(ioContext);
		}

		@Override
		public void onLink(IIoContext ioContext, Link link) throws IOException {
			// Links without an ID skip the duplicate check and are always forwarded.
			if (link.getId() != null && isSameAsBefore(ioContext, link.getId(), link)) {
				// ignore duplicate link IDs
				return;
			}

			// Registers the link with the tracker whose missing IDs onGraphEnd reads; a dropped
			// duplicate is never registered.
			missingNodeEntityHandler.onLink(ioContext, link);

			this.base.onLink(ioContext, link);
		}

		@Override
		public void onNode(IIoContext ioContext, Node node) throws IOException {
			if (isSameAsBefore(ioContext, node.getId(), node)) {
				return;
			}

			// Content type check
			Label label = node.getLabel();
			// A node without a label keeps its label untouched; the label gets the same content
			// type repair and optional cleaning as node content.
			if (label != null) {
				String contentType = label.getContentType();
				label.setContentType(KgifRepairs.repairContentType(contentType));
				if (job.isEnforceValidXML10()) {
					label.setContent(CleanXML.cleanStringForValidXmlContent(label.getContent()));
				}
			}

			Content content = node.getContent();
			processContent(content);

			this.base.onNode(ioContext, node);
		}

		@Override
		public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
			if (isSameAsBefore(ioContext, property.getId(), property)) {
				return;
			}

			// Content type check
			Content content = property.getContent();
			processContent(content);

			this.base.onProperty(ioContext, property);
		}
	}

	/**
	 * Null content is left as is. Otherwise the content type is always repaired, and the text is
	 * cleaned only when the job enforces XML 1.0, changing the object in place before it is
	 * forwarded.
	 */
	private void processContent(Content content) {
		if (content != null) {
			String contentType = content.getContentType();
			content.setContentType(KgifRepairs.repairContentType(contentType));
			if (job.isEnforceValidXML10()) {
				content.setContent(CleanXML.cleanStringForValidXmlContent(content.getContent()));
			}
		}
	}

}

/*
 * Reads KGIF from a source and writes it to a sink through a chain of entity handlers. A
 * WritingEntityHandler over the sink's writer becomes the processor's base, so each entity the
 * KgifReader emits passes through the processor's overrides before it is written. The File
 * overload wraps both files and delegates to the stream overload.
 * addMetadataAttributeToNodesAndLinks builds a processor that sets one metadata attribute on every
 * link, node and property and leaves other events unchanged.
 */
package com.valtevex.kgif.io.common.util;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.impl.FileStreamSink;
import com.valtevex.kgif.io.common.impl.FileStreamSource;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.read.KgifReader;
import com.valtevex.kgif.v1_1_0.write.KgifWrites;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

public class KgifTool {

	/**
	 * Transform a KGIF file with the given processor
	 *
	 * @param kgifIn     input file
	 * @param kgifOut    output file
	 * @param processor
	 * @param progress
	 * @throws KgifReadWriteException
	 * @throws IOException
	 * @throws JAXBException
	 */
	public static void transform(File kgifIn, File kgifOut, TransformingEntityHandler processor,
								 IStreamProcessProgressReporter progress) throws KgifReadWriteException, IOException, JAXBException {
		IStreamSource source = new FileStreamSource(kgifIn);
		IStreamSink sink = new FileStreamSink(kgifOut);
		transform(source, sink, processor, progress);
		// The sink is closed first and the source second, and only after the transform returns
		// normally.
		sink.close();
		source.close();
	}

	public static void transform(IStreamSource source, IStreamSink sink, TransformingEntityHandler processor,
								 IStreamProcessProgressReporter progress) throws IOException {

		IEntityHandler baseEntityHandler = new WritingEntityHandler(sink.openWriter());
		// This must run before read(), because every callback of the processor forwards to base
		// and the first event would fail on a null base.
		processor.setBase(baseEntityHandler);
		try (KgifReader reader = new KgifReader(source.getReader(), processor)) {
			reader.read();
		} catch (KgifReadWriteException parseException) {
			progress.reportProgress(
					"Parse problem at (line:col) " + parseException.getParseLocation() + ": " + parseException);
			// After the parse location is reported, the parse error is wrapped, so callers of this
			// overload only ever see IOException.
			throw new IOException(parseException);
		}
	}

	public static TransformingEntityHandler addMetadataAttributeToNodesAndLinks(String attName, String attValue) {
		return new TransformingEntityHandler() {

			@Override
			public void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException {
				// The attribute is set before the super call so that the entity passed on to the
				// writer already carries it.
				KgifWrites.setMetadataAttribute(link, attName,
						attValue);
				super.onLink(ioContext, link);
			}

			@Override
			public void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException {
				KgifWrites.setMetadataAttribute(node, attName,
						attValue);
				super.onNode(ioContext, node);
			}

			@Override
			public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
				KgifWrites.setMetadataAttribute(property, attName,
						attValue);
				super.onProperty(ioContext, property);
			}
		};
	}

}

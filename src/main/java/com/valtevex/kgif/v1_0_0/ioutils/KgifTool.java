/*
 * Streams a KGIF document from a source to a destination, letting a handler rewrite entities on
 * the way. The file and byte-stream overloads only open streams and wrap them as UTF-8 character
 * streams before delegating to the Reader/Writer overload. That overload makes a
 * WritingEntityHandler over the writer the processor's base. A KgifReader then pushes every parse
 * event through the processor, which forwards to the writer. TransformingEntityHandler forwards
 * each event unchanged to its base, so a subclass overrides only the events it alters.
 */
package com.valtevex.kgif.v1_0_0.ioutils;

import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;
import com.valtevex.kgif.v1_0_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_0_0.read.KgifReader;
import com.valtevex.kgif.v1_0_0.write.KgifWrites;
import com.valtevex.kgif.v1_0_0.write.WritingEntityHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.xml.bind.JAXBException;

/**
 * To read a kgif file, transform it and write it to another file in one go.
 * 
 */
public class KgifTool {

	/**
	 * Pass-through decorator: every callback is delegated to base. base must be set via setBase
	 * before any event arrives, otherwise calls throw NullPointerException; transform sets it
	 * itself.
	 */
	public static class TransformingEntityHandler implements IEntityHandler {

		/**
		 * Protected so subclasses, such as the anonymous one below, can forward modified entities
		 * to it.
		 */
		protected IEntityHandler base;

		public void setBase(IEntityHandler base) {
			this.base = base;
		}

		@Override
		public void close() throws IOException, KgifReadWriteException {
			base.close();
		}

		@Override
		public void onDocumentEnd(String parseLocation) throws IOException, KgifReadWriteException {
			base.onDocumentEnd(parseLocation);
		}

		@Override
		public void onDocumentStart(String parseLocation) throws IOException, KgifReadWriteException {
			base.onDocumentStart(parseLocation);

		}

		@Override
		public void onGraphEnd(String parseLocation) throws IOException, KgifReadWriteException {
			base.onGraphEnd(parseLocation);
		}

		@Override
		public void onGraphStart(String parseLocation, Metadata metadata) throws IOException, KgifReadWriteException {
			base.onGraphStart(parseLocation, metadata);
		}

		@Override
		public void onHeader(String parseLocation, Header header) throws IOException, KgifReadWriteException {
			base.onHeader(parseLocation, header);
		}

		@Override
		public void onLink(String parseLocation, Link link) throws IOException, KgifReadWriteException {
			base.onLink(parseLocation, link);
		}

		@Override
		public void onNode(String parseLocation, Node node) throws IOException, KgifReadWriteException {
			base.onNode(parseLocation, node);
		}

	}

	public static void transform(File kgifIn, File kgifOut, TransformingEntityHandler processor, IStreamProcessProgressReporter progress)
			throws KgifReadWriteException, IOException, JAXBException {

		FileInputStream fis = new FileInputStream(kgifIn);

		// Creates missing output directories; a bare file name has no parent, so nothing is
		// created.
		File parent = kgifOut.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}

		FileOutputStream fos = new FileOutputStream(kgifOut);

		transform(fis, fos, processor, progress);

		fos.close();
		fis.close();

	}

	public static void transform(InputStream is, OutputStream os, TransformingEntityHandler processor, IStreamProcessProgressReporter progress)
			throws KgifReadWriteException, IOException, JAXBException {
		// Both sides use UTF-8 regardless of the platform default charset.
		Reader r = new InputStreamReader(is, "utf-8");
		Writer w = new OutputStreamWriter(os, "utf-8");

		transform(r, w, processor, progress);

		r.close();

	}

	public static void transform(Reader r, Writer w, TransformingEntityHandler processor, IStreamProcessProgressReporter progress)
			throws KgifReadWriteException, IOException, JAXBException {

		// to write the result
		WritingEntityHandler weh = new WritingEntityHandler(w);
		// Overwrites any base previously set, so one processor instance is rewired to the writer
		// of each call.
		processor.setBase(weh);

		// to read the input
		try (KgifReader kr = new KgifReader(r, processor)) {
			kr.setProgressHandler(progress);
			kr.read();
		}
		weh.close();

	}

	/**
	 * Returns a processor that sets the same metadata attribute on every node and link before
	 * forwarding it; header, graph and document events pass through untouched.
	 */
	public static TransformingEntityHandler addMetadataAttributeToNodesAndLinks(String attName, String attValue) {
		return new TransformingEntityHandler() {

			@Override
			public void onLink(String parseLocation, Link link) throws IOException, KgifReadWriteException {
				// The entity is changed in place before the writer sees it, so the attribute must
				// be set before forwarding.
				KgifWrites.setMetadataAttribute(link, attName, attValue);
				base.onLink(parseLocation, link);
			}

			@Override
			public void onNode(String parseLocation, Node node) throws IOException, KgifReadWriteException {
				KgifWrites.setMetadataAttribute(node, attName, attValue);
				base.onNode(parseLocation, node);
			}

		};
	}

}

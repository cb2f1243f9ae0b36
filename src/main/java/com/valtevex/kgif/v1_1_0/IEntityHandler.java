/*
 * Callback contract for streaming KGIF entities. Implementations are notified of document and
 * graph boundaries and of each header, footer, node, link and property, with graph metadata passed
 * at graph start. Every callback may fail with IOException or KgifReadWriteException. Extending
 * AutoCloseable lets a handler be used in try-with-resources, so close runs once the stream ends.
 */
package com.valtevex.kgif.v1_1_0;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;

import java.io.IOException;

public interface IEntityHandler extends AutoCloseable {

    // ------------------------------------- streaming api manual triggers------------------------------------- /

    @Override
    void close() throws IOException, KgifReadWriteException;

    void onDocumentEnd(IIoContext ioContext) throws IOException, KgifReadWriteException;

    void onDocumentStart(IIoContext ioContext) throws IOException, KgifReadWriteException;

    void onGraphEnd(IIoContext ioContext) throws IOException, KgifReadWriteException;

    void onGraphStart(IIoContext ioContext, Metadata graphMetaData) throws IOException, KgifReadWriteException;

    void onHeader(IIoContext ioContext, Header header) throws IOException, KgifReadWriteException;
    void onFooter(IIoContext ioContext, Footer footer) throws IOException, KgifReadWriteException;

    void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException;

    void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException;

    void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException;

}

package com.valtevex.kgif.v1_1_0;

import com.valtevex.kgif.v1_1_0.gen.Kgif;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Whole-document access to KGIF 1.1.0 and the RDF 1.1 datatypes KGIF content types build on.
 */
public class KgifIO {

    /**
     * This is a compile-time constant, so it is usable by xsd() during static initialization,
     * before later fields are set. Local names are appended directly after the '#', so xsd("int")
     * gives XSD + "int".
     */
    private static final String XSD = "http://www.w3.org/2001/XMLSchema#";

    /**
     * RDF datatype URIs are this prefix plus a local name, for example RDF + "HTML".
     */
    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /**
     * The XML Schema datatypes RDF 1.1 Concepts (section 5.1) lists as compatible with RDF.
     */
    public static final Collection<String> RDF11_RECOMMENDED_XSD_TYPES = xsd("string", "boolean", "decimal",
            "integer", "double", "float", "date", "time", "dateTime", "dateTimeStamp", "gYear", "gMonth", "gDay",
            "gYearMonth", "gMonthDay", "duration", "yearMonthDuration", "dayTimeDuration", "byte", "short", "int",
            "long", "unsignedByte", "unsignedShort", "unsignedInt", "unsignedLong", "positiveInteger",
            "nonNegativeInteger", "negativeInteger", "nonPositiveInteger", "hexBinary", "base64Binary", "anyURI",
            "language", "normalizedString", "token", "NMTOKEN", "Name", "NCName");

    /**
     * The datatypes RDF 1.1 defines itself: rdf:HTML and rdf:XMLLiteral.
     */
    public static final Collection<String> RDF11_ADDITIONAL_DATATYPES = Collections.unmodifiableList(Arrays.asList(
            RDF + "HTML", RDF + "XMLLiteral"));

    /**
     * This builds one URI per local name, keeping argument order; no names give an empty list. The
     * result is unmodifiable, so add and set throw UnsupportedOperationException.
     */
    private static Collection<String> xsd(final String... localNames) {
        final String[] uris = new String[localNames.length];
        for (int i = 0; i < localNames.length; i++) {
            uris[i] = XSD + localNames[i];
        }
        return Collections.unmodifiableList(Arrays.asList(uris));
    }

    /**
     * Reads a whole KGIF 1.1.0 document into memory; external entities (such as the DTD in the
     * DOCTYPE) are not resolved.
     */
    public static Kgif readToDocument(final Reader reader) throws JAXBException, IOException {
        final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
        // Autoboxed false has the same effect as Boolean.FALSE in the 1.0.x readers. It must be
        // set before the reader is created.
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            final XMLStreamReader xmlreader = xmlInputFactory.createXMLStreamReader(reader);
            // A new JAXBContext is built on every call.
            final Kgif kgif = JAXBContext.newInstance(Kgif.class).createUnmarshaller().unmarshal(xmlreader, Kgif.class)
                    .getValue();
            xmlreader.close();
            return kgif;
        } catch (final XMLStreamException e) {
            // StAX parse errors surface as IOException, with the original as the cause.
            throw new IOException(e);
        }
    }

}

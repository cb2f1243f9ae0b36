/*
 * Parses a complete KGIF 1.0.0 document from a character stream into a Kgif object tree. It opens
 * a StAX reader with external entity support turned off and passes it to a JAXB unmarshaller bound
 * to the 1.0.0 Kgif class.
 */
package com.valtevex.kgif.v1_0_0;

import com.valtevex.kgif.v1_0_0.gen.Kgif;

import java.io.IOException;
import java.io.Reader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads a whole KGIF 1.0.0 document into memory.
 */
public class KgifIO {

	/**
	 * External entities are not resolved, as in the streaming reader.
	 */
	public static Kgif readToDocument(final Reader r) throws JAXBException, IOException {
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// The factory applies the property when it creates a reader, so it must be set before
		// createXMLStreamReader below.
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try {
			XMLStreamReader xmlreader = xmlInputFactory.createXMLStreamReader(r);
			// A new JAXBContext is built on every call; unmarshalling with a declared type yields
			// a JAXBElement, and getValue unwraps the Kgif from it.
			Kgif kgif = JAXBContext.newInstance(Kgif.class).createUnmarshaller().unmarshal(xmlreader, Kgif.class).getValue();
			// Closing the StAX reader does not close the underlying Reader, which stays the
			// caller's to close.
			xmlreader.close();
			return kgif;
		} catch (XMLStreamException e) {
			// XMLStreamException is wrapped with its cause so callers only see IOException or
			// JAXBException.
			throw new IOException(e);
		}
	}

}

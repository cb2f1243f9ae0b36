package com.valtevex.kgif.util;

import java.util.Arrays;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Moves a StAX {@link XMLStreamReader} forward to the next interesting event.
 *
 * The element methods test the current event before they advance, because a JAXB unmarshal leaves
 * the reader on the event right after the element it has read.
 */
public class XmlReaderTools {

	/**
	 * Advances while the current event is one of the given types, e.g. the prolog before the root
	 * element.
	 */
	public static void skipEvents(final XMLStreamReader reader, final int... eventTypes) throws XMLStreamException {
		// hasNext is checked after the type test, so the loop stops at the document end without
		// calling next, which would throw there.
		while (contains(eventTypes, reader.getEventType()) && reader.hasNext()) {
			reader.next();
		}
	}

	/**
	 * @param stopAtEndOf local name of an element whose end stops the search; null to search until
	 *            the end of the document
	 * @param localNames of the element starts to stop at
	 * @return true if the reader stands on the start of an element with one of the given names;
	 *         false if it stands on the end of stopAtEndOf or at the end of the document
	 */
	public static boolean skipUntilElementStart(final XMLStreamReader reader, final String stopAtEndOf,
			final String... localNames) throws XMLStreamException {
		while (true) {
			final int event = reader.getEventType();
			// An empty localNames never matches, so only stopAtEndOf or the document end ends the
			// loop.
			if (event == XMLStreamConstants.START_ELEMENT && Arrays.asList(localNames).contains(reader.getLocalName())) {
				return true;
			}
			// Only local names are compared, so a same-named element in another namespace or at
			// another depth also stops the search.
			if (event == XMLStreamConstants.END_ELEMENT && stopAtEndOf != null
					&& stopAtEndOf.equals(reader.getLocalName())) {
				return false;
			}
			if (!reader.hasNext()) {
				return false;
			}
			reader.next();
		}
	}

	/**
	 * Advances at least once, then until an event of the given type or the end of the document.
	 */
	public static void skipUntilEvent(final XMLStreamReader reader, final int eventType) throws XMLStreamException {
		// Unlike the other methods, the current event is not tested, so a reader already on
		// eventType moves past it.
		while (reader.hasNext()) {
			if (reader.next() == eventType) {
				return;
			}
		}
	}

	/**
	 * Advances until the reader stands on the end of an element with the given local name (or at
	 * the end of the document); stays if it already does.
	 */
	public static void skipUntilElementEnd(final XMLStreamReader reader, final String localName) throws XMLStreamException {
		// localName must not be null.
		while (!(reader.getEventType() == XMLStreamConstants.END_ELEMENT && localName.equals(reader.getLocalName()))
				&& reader.hasNext()) {
			reader.next();
		}
	}

	private static boolean contains(final int[] values, final int value) {
		for (final int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

}

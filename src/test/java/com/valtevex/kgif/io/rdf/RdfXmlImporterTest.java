/*
 * Feeds an RDF/XML document with very many entity references through the importer and checks two
 * things: that the import finishes without an exception, and that it leaves no JVM-wide entity
 * expansion limit set. The document is built as a string, read through an input stream source and
 * written into an in-memory sink.
 */
package com.valtevex.kgif.io.rdf;

import static org.junit.Assert.assertNull;

import com.valtevex.kgif.io.common.impl.InputStreamSource;
import com.valtevex.kgif.io.common.impl.MemorySinkToSource;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RdfXmlImporterTest {

	/**
	 * A file whose entity references pass the JDK's default of 64000 expansions still imports
	 * without an exception, and the import leaves the JVM-wide limit as it was.
	 */
	@Test
	public void manyEntityReferencesImportWithoutRaisingTheJvmWideLimit() throws Exception {
		// The DOCTYPE declares the entity ex, so each &ex; below counts as one expansion.
		final StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE rdf:RDF [<!ENTITY ex \"http://example.org/\">]>\n"
				+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ex=\"http://example.org/\">\n");
		// Each description holds two references, so 33000 × 2 = 66000 expansions, which is past
		// the 64000 default.
		for (int i = 0; i < 33000; i++) {
			b.append("<rdf:Description rdf:about=\"&ex;s" + i + "\"><ex:p rdf:resource=\"&ex;o" + i
					+ "\"/></rdf:Description>\n");
		}
		b.append("</rdf:RDF>\n");
		final IoProgressReporter iop = new IoProgressReporter();
		final MemorySinkToSource kgif = new MemorySinkToSource("kgif");
		new RdfXmlImporter().transform(new InputStreamSource("in.rdf", new ByteArrayInputStream(b.toString()
				.getBytes(StandardCharsets.UTF_8))), kgif, iop);
		// Null means the property is still unset after the import.
		assertNull(System.getProperty("entityExpansionLimit"));
	}

}

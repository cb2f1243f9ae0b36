/*
 * Converts a small N-Triples text to KGIF in memory with NTriplesImporter and validates it. It
 * then streams the KGIF through NTriplesExporter back into N-Triples. Both sides are turned into
 * sets of N-Triples strings by parse, so statement order and blank-node labels do not affect the
 * comparison. A second test lists the import formats twice and checks that ImportManager then
 * picks NTriplesImporter for a .nt source.
 */
package com.valtevex.kgif.io.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevex.kgif.io.common.impl.InputStreamSource;
import com.valtevex.kgif.io.common.impl.MemorySinkToSource;
import com.valtevex.kgif.io.common.util.KgifNIO;

import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.io.import_from_x.ImportManager;
import de.dalsano.mybase.model.IoProgressReporter;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.openrdf.model.Statement;
import org.openrdf.rio.helpers.StatementCollector;
import org.openrdf.rio.ntriples.NTriplesParser;
import org.openrdf.rio.ntriples.NTriplesUtil;

/**
 * N-Triples to KGIF with {@link NTriplesImporter}, and KGIF back to N-Triples with
 * {@link NTriplesExporter} fed by the KGIF reader ({@link KgifNIO}).
 */
public class NTriplesRoundTripTest {

	private static final String EX = "http://example.org/";

	/**
	 * Covers an IRI object, a plain literal, a language-tagged literal with escaped quotes, and a
	 * blank-node subject.
	 */
	private static final String INPUT = "<" + EX + "alice> <" + EX + "knows> <" + EX + "bob> .\n" //
			+ "<" + EX + "alice> <http://www.w3.org/2000/01/rdf-schema#label> \"Alice\" .\n" //
			+ "<" + EX + "alice> <http://www.w3.org/2000/01/rdf-schema#label> \"Alicia \\\"Ali\\\"\"@es .\n" //
			+ "<" + EX + "bob> <http://www.w3.org/2000/01/rdf-schema#label> \"Bob\"@en .\n" //
			+ "_:b1 <" + EX + "knows> <" + EX + "alice> .\n";

	/**
	 * Each statement is rendered as "subject predicate object". Every blank subject becomes "_:x",
	 * so two statements that differ only in their blank subject would collapse into one set entry.
	 * Blank objects keep their labels, and INPUT has none.
	 */
	private static Set<String> parse(final Reader reader) throws Exception {
		final NTriplesParser parser = new NTriplesParser();
		final StatementCollector collector = new StatementCollector();
		parser.setRDFHandler(collector);
		// The empty base URI is enough because every IRI in INPUT is absolute.
		parser.parse(reader, "");
		final Set<String> lines = new HashSet<String>();
		for (final Statement s : collector.getStatements()) {
			// blank node labels may change on the way
			final String subject = s.getSubject() instanceof org.openrdf.model.BNode ? "_:x" : NTriplesUtil
					.toNTriplesString(s.getSubject());
			lines.add(subject + " " + NTriplesUtil.toNTriplesString(s.getPredicate()) + " "
					+ NTriplesUtil.toNTriplesString(s.getObject()));
		}
		return lines;
	}

	@Test
	public void nTriplesSurviveKgif() throws Exception {
		final IoProgressReporter iop = new IoProgressReporter();

		// N-Triples -> KGIF, as an import does
		final MemorySinkToSource kgif = new MemorySinkToSource("kgif");
		new NTriplesImporter().transform(new InputStreamSource("in.nt", new ByteArrayInputStream(INPUT
				.getBytes(StandardCharsets.UTF_8))), kgif, iop);
		assertTrue(KgifNIO.validate(kgif, iop, false));

		// KGIF -> N-Triples
		final MemorySinkToSource nt = new MemorySinkToSource("nt");
		final NTriplesExporter exporter = new NTriplesExporter();
		exporter.setSink(nt);
		final List<String> problems = new ArrayList<String>();
		// Only messages starting with "Parse problem" are kept; any other message is ignored.
		KgifNIO.readKgif1_1_0(kgif, exporter, msg -> {
			if (msg.startsWith("Parse problem")) {
				problems.add(msg);
			}
		});
		// Comparing the list's string with "[]" puts any collected problems into the failure
		// message.
		assertEquals("[]", problems.toString());

		final Set<String> out = parse(nt.getReader());
		// The expected set goes through the same normalising parse, so both sides differ only
		// where statements really differ.
		assertEquals(parse(new java.io.StringReader(INPUT)), out);
		assertFalse(out.isEmpty());
	}

	/** Listing the import formats, as each render of the import page does, registers no importer twice. */
	@Test
	public void nTriplesSourceFindsOneImporterAfterTheFormatsWereListed() throws Exception {
		DwzModel.getImportFileFormatsList();
		DwzModel.getImportFileFormatsList();
		final IoProgressReporter iop = new IoProgressReporter();
		final MemorySinkToSource source = new MemorySinkToSource("data");
		source.setSourceName("data.nt");
		// The writer is closed before the lookup, so the source holds the whole text when
		// ImportManager inspects it.
		try (java.io.Writer w = source.openWriter()) {
			w.write(INPUT);
		}
		// getImporter receives only the source, so its .nt name and its content are all it can
		// decide by.
		assertTrue(ImportManager.getImporter(source, iop) instanceof NTriplesImporter);
		// The reporter holds no result after the lookup.
		assertNull(iop.getResult());
	}

}

/*
 * Builds and runs a layered token pipeline: a LayerParserSource at the bottom, one TokenPipeDriver
 * per given pipe in the given order, and the final sink on top. configurePipes (or parseBisec)
 * must run before parse, validate or the dump methods, because only configure creates the source
 * and the driver list. parseBisec re-parses a document with ever longer prefixes of the pipes to
 * find the layer where parsing goes wrong. validate, dump and dumpConfig report on the declared
 * token types and on each layer's log.
 */
package de.dalsano.tokenpipe;

import de.dalsano.tokenpipe.impl.LayerParserSource;
import de.dalsano.tokenpipe.impl.TokenPipeDriver;
import de.dalsano.tokenpipe.impl.TokenPipeSandbox;
import de.dalsano.tokenpipe.sink.DebugTokenSink;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class TokenPipeParser {

	/**
	 * The sink and the pipes are kept so that parseBisec can later rebuild shorter stacks from the
	 * same pipes.
	 */
	public void configurePipes(ITokenSink sink, ITokenPipe... tokenPipes) {
		this.finalSink = sink;
		this.givenPipes = tokenPipes;
		configure(sink, tokenPipes);
	}

	/**
	 * Round i uses the first i pipes, so with three pipes the rounds use 0, 1 and 2 pipes; round 0
	 * feeds the source straight into a DebugTokenSink. Each round asks hasReader for a fresh
	 * reader, because parse reads its reader to the end. Afterwards the parser stays configured
	 * with the last prefix and a DebugTokenSink.
	 */
	public static void parseBisec(TokenPipeParser stack, IHasReader hasReader) throws IOException {
		// for each layer, with complete stack below
		for(int i = 0; i < stack.givenPipes.length; i++) {
			log.warn("000000000 Parsing with first " + i + " pipes");
			stack.finalSink = new DebugTokenSink();
			ITokenPipe[] somePipes = Arrays.copyOf(stack.givenPipes, i);
			stack.configure(stack.finalSink, somePipes);
			Reader reader = hasReader.getReader();
			stack.parse(reader, "parseBisec");
			reader.close();
		}
	}

	private static final Logger log = LoggerFactory.getLogger(TokenPipeParser.class);
	private List<TokenPipeDriver> drivers;
	private ITokenSink finalSink;
	private ITokenPipe[] givenPipes;
	private LayerParserSource source;

	/**
	 * Every call replaces the source and the drivers, so drivers from an earlier configuration are
	 * dropped. Each driver's position is its index in the list.
	 */
	private void configure(ITokenSink sink, ITokenPipe... tokenPipes) {
		this.source = new LayerParserSource();
		this.drivers = new ArrayList<TokenPipeDriver>();

		log.debug("configuring");

		// With null or no pipes the loop adds no driver, and the source is wired directly to the
		// sink.
		if(tokenPipes != null) {
			for(ITokenPipe pipe : tokenPipes) {
				log.debug("PIPE = " + pipe.getLabel() + "    ");
				TokenPipeDriver driver = new TokenPipeDriver(pipe, this.drivers.size());
				this.drivers.add(driver);
			}
		}

		if(this.drivers.isEmpty()) {
			this.source.setUpperTokenSink(sink);
		} else {
			// Wiring runs bottom-up: source to driver 0, each driver to the next one, and the last
			// driver to the sink.
			this.source.setUpperTokenSink(this.drivers.get(0));
			// set each source
			for(int i = 1; i < this.drivers.size(); i++) {
				TokenPipeDriver lower = this.drivers.get(i - 1);
				TokenPipeDriver current = this.drivers.get(i);
				lower.setUpperTokenSink(current);
			}
			// last driver
			TokenPipeDriver last = this.drivers.get(this.drivers.size() - 1);
			last.setUpperTokenSink(sink);
		}
	}

	/**
	 * Requires configurePipes() or parseBisec to have run first, as source is only set by configure.
	 */
	public void parse(Reader r, Object parseContext) throws IOException {

		this.source.parse(r, parseContext);
	}

	public ITokenSource getSource() {
		return this.source;
	}

	/**
	 * For each layer the declared types are split into set differences. Example: a layer consuming
	 * [document] and producing [document, line] prints eaten [], invented [line] and pass-through
	 * [document].
	 */
	public void dump() {
		for(TokenPipeDriver driver : this.drivers) {
			List<String> consumed = Arrays.asList(driver.consumedTokenTypes());
			List<String> produced = Arrays.asList(driver.producedTokenTypes());

			List<String> eaten = new ArrayList<String>();
			eaten.addAll(consumed);
			eaten.removeAll(produced);

			List<String> invented = new ArrayList<String>();
			invented.addAll(produced);
			invented.removeAll(consumed);

			List<String> passThrough = new ArrayList<String>();
			passThrough.addAll(consumed);
			passThrough.retainAll(produced);

			System.out.println(eaten + " --" + driver.getLabel() + "--> " + invented + " pass-through: "
			        + passThrough);
		}
	}

	/**
	 * Checks the order of the layers: every type a layer consumes must reach it, i.e. be produced
	 * below it and not be taken out again on the way up.
	 *
	 * @throws IllegalStateException for the first layer waiting for a type that cannot reach it
	 */
	public void validate() {
		// reaching starts with the source's types, which is only "document". After each layer its
		// consumed types are removed and its produced types added. Example: A consumes document
		// and produces line, then B consumes document; this throws at B, because A took document
		// out.
		List<String> reaching = new ArrayList<String>(Arrays.asList(this.source.producedTokenTypes()));
		for(TokenPipeDriver driver : this.drivers) {
			List<String> consumed = Arrays.asList(driver.consumedTokenTypes());
			for(String type : consumed) {
				if(!reaching.contains(type)) {
					throw new IllegalStateException("[" + driver.getLabel() + "] consumes '" + type
					        + "', but no layer below passes it up");
				}
			}
			reaching.removeAll(consumed);
			reaching.addAll(Arrays.asList(driver.producedTokenTypes()));
		}
	}

	/**
	 * Writes one list entry per layer, bottom-up, and each entry links to that layer's sandbox log
	 * file.
	 */
	public void dumpConfig(File f) throws IOException {
		String html = "";
		html += "<h2>Pipeline</h2>";
		html += "<ol>";
		for(TokenPipeDriver driver : this.drivers) {
			File logFile = TokenPipeSandbox.getLogFile(driver);
			html += "<li><a href='" + logFile.toURI() + "'>" + driver.getLabel() + "</a></li>";
		}
		html += "</ol>";

		FileUtils.writeStringToFile(f, html);

	}

	/**
	 * The label is logged before each layer's stats and history, so the console output can be told
	 * apart per layer.
	 */
	public void dumpHistory() {
		for(TokenPipeDriver d : this.drivers) {
			log.info("__________ " + d.getLabel());
			d.dumpHistory();
		}
	}

	public void dumpStats() {
		for(TokenPipeDriver d : this.drivers) {
			d.dumpStats();
		}
	}

}

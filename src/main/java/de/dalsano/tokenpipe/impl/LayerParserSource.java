/*
 * Forms the bottom of the stack: reads the whole input into a string and fires a Start, a Content
 * and an End token, all of type "document", between onBeforeDocument and onAfterDocument. It
 * consumes no types and produces only "document", which is where TokenPipeParser.validate starts.
 */
package de.dalsano.tokenpipe.impl;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenSink;
import de.dalsano.tokenpipe.ITokenSource;
import de.dalsano.tokenpipe.Token;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.xydra.index.query.Pair;

public class LayerParserSource implements ITokenSource {

	private ITokenSink sink;

	@Override
	public String[] consumedTokenTypes() {
		return new String[] {};
	}

	@Override
	public String getLabel() {
		return "source";
	}

	@Override
	public ITokenSink getUpperTokenSink() {
		return this.sink;
	}

	/**
	 * setUpperTokenSink must have been called first. The parse context is set before
	 * onBeforeDocument so that every layer already has it. Each token carries the context pair
	 * source=created. The reader is not closed here.
	 */
	public void parse(Reader r, Object parseContext) throws IOException {
		assert this.sink != null;
		
		// set context
		this.sink.setParseContext(parseContext);

		// slurp file into main memory
		String contentStr = IOUtils.toString(r);

		Pair<String, String> pair = new Pair<String, String>("source", "created");

		// emit start-document-token
		IToken start = Token.create(IToken.Kind.Start, "document", null, pair);
		// fire content
		IToken content = Token.create(IToken.Kind.Content, "document", contentStr, pair);
		// emit end-document token
		IToken end = Token.create(IToken.Kind.End, "document", null, pair);

		this.sink.onBeforeDocument();
		this.sink.onToken(start);
		this.sink.onToken(content);
		this.sink.onToken(end);
		this.sink.onAfterDocument();
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document" };
	}

	@Override
	public void setUpperTokenSink(ITokenSink upper) {
		this.sink = upper;
	}

}

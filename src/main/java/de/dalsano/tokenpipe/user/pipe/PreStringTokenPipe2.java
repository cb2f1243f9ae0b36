/*
 * Splits the text of each document content token into plain chunks, pre sections delimited by {{{
 * and }}}, and strings delimited by one or three double quotes. A three-state machine in mode
 * reads one code point per onContentCodepoint call and builds the opening and closing delimiters a
 * character at a time in a FourBuffer, firing tokens once a closing delimiter completes.
 * onBeforeContentToken must run before the code points of each content token, because it resets
 * mode to Block. onAfterContentToken then flushes what is left as a chunk. Document start and end
 * tokens are passed through as they are.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.FourBuffer;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Tokenize pre sections and strings within a document.
 */
public class PreStringTokenPipe2 extends AbstractTokenPipe implements ITokenPipe {

	/**
	 * Block is plain text, possibly with a partial opening delimiter pending; PreStarted and
	 * StringStarted mean an opening delimiter has been recognised and following characters are tag
	 * content.
	 */
	enum Mode {
		Block, StringStarted, PreStarted,
	}

	private static final char CHAR_NEWLINE = '\n';
	private static final char CHAR_DOUBLE_QUOTE = '"';
	private static final char CHAR_BRACE_OPEN = '{';
	private static final char CHAR_BRACE_CLOSE = '}';

	/**
	 * Delimiters are matched as growing prefixes, so PRE_START is reached over three consecutive
	 * brace code points.
	 */
	private static final String PRE_END = "}}}";
	private static final String PRE_START = "{{{";
	private static final String STRING_SINGLELINE_DELIM = "\"";
	private static final String STRING_MULTILINE_DELIM = "\"\"\"";

	private Mode mode;
	private FourBuffer fourBuffer;

	@Override
	public String getLabel() {
		return "pre-string";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document", "pre", "string", "chunk" };
	}

	@Override
	public void onBeforeDocument() {
		// A new buffer per document keeps a partial delimiter from one document out of the next.
		this.fourBuffer = new FourBuffer(getLabel());
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {
		assert token.getType().equals("document");
		assert token.getChars() != null : token;

		// Marks the token as handled by this pipe; mode restarts in Block for every content token.
		token.addContext(getLabel(), "processed");
		this.mode = Mode.Block;
	}

	private static final Logger log = LoggerFactory.getLogger(PreStringTokenPipe2.class);

	@Override
	public void onContentCodepoint(ITokenStream stream, int c, int i, IToken token) {
		if (log.isTraceEnabled()) {
			log.trace("NEXT codePoint " + c + "='" + ((char) c) + "' at " + i + " with fourBuffer=" + this.fourBuffer);
		}
		assert this.mode != null;
		switch (this.mode) {
			case Block:
				if (c == CHAR_BRACE_OPEN) {
					// A brace either extends a partial {{{ or, when it cannot, ends the delimiter
					// attempt and is appended as text, so "a{b" stays plain.
					if (this.fourBuffer.openTagCanMatch(PRE_START)) {
						this.fourBuffer.appendOpenTagMarker(c);
						if (this.fourBuffer.openTagMatches(PRE_START)) {
							this.mode = Mode.PreStarted;
						}
					} else {
						this.fourBuffer.discardTagAndAppend(c);
					}
				} else if (c == CHAR_DOUBLE_QUOTE) {
					/* multi-line or single-line string delimiters */
					if (this.fourBuffer.openTagCanMatch(STRING_MULTILINE_DELIM)) {
						this.fourBuffer.appendOpenTagMarker(c);
					} else {
						this.fourBuffer.discardTagAndAppend(c);
					}
				} else if (this.fourBuffer.openTagMatches(STRING_SINGLELINE_DELIM)
						|| this.fourBuffer.openTagMatches(STRING_MULTILINE_DELIM)) {
					/* STRING STARTED */
					assert this.fourBuffer.canGetTagContent();
					// The first non-quote character after one or three quotes decides that a
					// string has begun; two quotes match neither delimiter and fall to the last
					// branch, so an empty pair stays text.
					this.mode = Mode.StringStarted;
					this.fourBuffer.appendTagContent(c);
				} else {
					// just append the char e.g. abc{def
					this.fourBuffer.discardTagAndAppend(c);
				}
				break;
			case PreStarted:
				assert this.fourBuffer.canGetTagContent();
				if (c == CHAR_BRACE_CLOSE) {
					// Only a full }}} fires the pre section; a brace that cannot extend the
					// closing marker switches back to Block without firing a pre token.
					if (this.fourBuffer.closeTagCanMatch(PRE_END)) {
						this.fourBuffer.appendCloseTagMarker(c);
						if (this.fourBuffer.closeTagMatches(PRE_END)) {
							/* Object finished */
							this.fourBuffer.fireTokens(stream, "chunk", "pre");
							this.mode = Mode.Block;
						}
					} else {
						this.fourBuffer.discardTagAndAppend(c);
						this.mode = Mode.Block;
					}
				} else {
					// Any other character inside pre is section content and ends a partial run of
					// closing braces.
					this.fourBuffer.disardCloseTagAndAppend(c);
				}
				break;
			case StringStarted:
				assert this.fourBuffer.canGetTagContent() : "" + this.fourBuffer;
				// A full triple quote closes the string right away, while a single closing quote
				// is only confirmed by the next character in the isClosingTag branch.
				if (c == CHAR_DOUBLE_QUOTE) {
					if (this.fourBuffer.closeTagCanMatch(STRING_MULTILINE_DELIM)) {
						this.fourBuffer.appendCloseTagMarker(c);
						if (this.fourBuffer.closeTagMatches(STRING_MULTILINE_DELIM)) {
							/* Object finished */
							this.fourBuffer.fireTokens(stream, "chunk", "string");
							this.mode = Mode.Block;
						}
					} else {
						this.fourBuffer.discardTagAndAppend(c);
						this.mode = Mode.Block;
					}
				} else if (c == CHAR_NEWLINE) {
					/* single-line terminated */
					if (this.fourBuffer.openTagMatches(STRING_SINGLELINE_DELIM)) {
						this.fourBuffer.discardTagAndAppend(c);
						this.mode = Mode.Block;
					} else {
						/* multi-line strings keep their line breaks */
						this.fourBuffer.appendTagContent(c);
					}
				} else if (this.fourBuffer.isClosingTag()) {
					// A pending closing quote is judged by the following character; for "b"
					// followed by a space, b opened the string, the second quote became the close
					// marker, and the space fires the string.
					if (this.fourBuffer.openTagMatches(STRING_SINGLELINE_DELIM)
							&& this.fourBuffer.closeTagMatches(STRING_SINGLELINE_DELIM)) {
						/* single string finished */
						this.fourBuffer.fireTokens(stream, "chunk", "string");
						this.mode = Mode.Block;
						// The character that confirmed the close belongs to the text after the
						// string, not to it.
						this.fourBuffer.appendPlainContent(c);

					} else if (this.fourBuffer.openTagMatches(STRING_MULTILINE_DELIM)
							&& this.fourBuffer.closeTagMatches(STRING_MULTILINE_DELIM)) {
						/* multi-line string finished */
						this.fourBuffer.fireTokens(stream, "chunk", "string");
						this.mode = Mode.Block;
						this.fourBuffer.appendPlainContent(c);

					} else {
						// An opening and closing delimiter of different lengths ends the attempt
						// without a string token.
						this.fourBuffer.discardTagAndAppend(c);
						this.mode = Mode.Block;
					}
				} else {
					/* YAY string content here */
					this.fourBuffer.appendTagContent(c);
				}
				break;
		}
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		// Only document start and end are forwarded here; content arrives through the code point
		// callbacks instead.
		if (token.getType().equals("document")) {
			switch (token.getKind()) {
				case Start:
					stream.fireToken(token);
					break;
				case End:
					stream.fireToken(token);
					break;
				case Content:
				default:
					break;
			}
		}
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
		// Whatever is still buffered when a content token ends, including an unconfirmed
		// delimiter, is flushed as a chunk.
		this.fourBuffer.discardTagAndFireRemainder(stream, "chunk");
	}
}

package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TwoBuffer;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Create line-based tokens for block-level wiki syntax.
 *
 * TODO Minor: Lists should get generates as ul+li with nesting inside
 */
public class LineTypeTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(LineTypeTokenPipe.class);

	public static void main(String[] args) {
		System.out.println("rx = " + pattern_LIST_ITEM);
	}

	private TokenBuffer tokenBuffer;
	private TwoBuffer twoBuffer;

	@Override
	public String getLabel() {
		return "linetype";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "line", "inline", "pre", "string" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "line", "inline", "pre", "string", "headline", "listItem", "hr" };
	}

	@Override
	public void onBeforeDocument() {
		this.mode = Mode.LineStart;
		this.tokenBuffer = new TokenBuffer(getLabel());
		this.twoBuffer = new TwoBuffer(getLabel(), this.tokenBuffer);
	}

	enum Mode {
		/** Processing beginning of a line... */
		LineStart,
		/**
		 * Processing somewhere within a line
		 */
		LaterInALine
	}

	/**
	 * One to six leading '!' then the rest of the line; the rest may be empty.
	 */
	private static final Pattern pattern_HEADLINE = Pattern.compile("([!]{1,6})(.*)");
	private static final Pattern pattern_INDENT = Pattern.compile("([ \\t]+)[^ \\t].*");
	private static final String LIST_ITEM_MARKER_CHARS = "-*+";
	private static final String LIST_ITEM_WHITESPACE_CHARS = " \\t";
	/**
	 * Either some whitespace chars or one or more marker chars, then anything
	 * (the rest of the line)
	 */
	private static final Pattern pattern_LIST_ITEM = Pattern.compile("((([" + LIST_ITEM_WHITESPACE_CHARS + "]+)[" + LIST_ITEM_MARKER_CHARS
			+ "]+)|(([" + LIST_ITEM_MARKER_CHARS + "]+)[" + LIST_ITEM_WHITESPACE_CHARS + "]+)).*");

	static {
		assert pattern_LIST_ITEM.matcher("* foo").matches();
		assert pattern_LIST_ITEM.matcher("* *Hinweise:*").matches();
	}

	private String lastTokenName = null;

	private Mode mode;
	private final ArrayList<Pair<String, String>> pairs = new ArrayList<>();

	@Override
	public void onToken(ITokenStream stream, IToken token) {

		switch (token.getType()) {
			case "line":
				switch (token.getKind()) {
					case Start:
						/* Enter through start of a new line. */
						this.mode = Mode.LineStart;
						break;
					case End:
						/*
						 * Here we output a trailing closing tag still pending
						 * from a previous start token like <h2>...etc
						 */
						fireEndTokenForLastStartToken(stream);
						break;
					case Content:
						// Line tokens are expected only as Start and End.
						assert false;
						break;
				}
				break;
			default: // other token types...
		}

		// Only the first inline content after a line start is classified; later inline content in
		// the same line passes through.
		if (token.isContent() && token.getType().equals("inline") && this.mode == Mode.LineStart) {
			/* Start-of-line logic ... */
			// we do not flush the buffer, since we might produce <UL><LI>
			classifyLine_fireStart_fireContent(stream, token);
			this.mode = Mode.LaterInALine;
		} else {
			/* Regular treatment */
			this.tokenBuffer.fireToken(token);
			/*
			 * If a line has ended, fire out other token kinds right away
			 * (normal treatment). This is optional and only used here for
			 * faster streaming.
			 */
			if (token.getType().equals("line") && token.isEnd()) {
				// Flushing at line end is safe because the line is complete and its start token is
				// no longer needed for context.
				this.tokenBuffer.flushTokenBufferAndFireTokens(stream);
			}
		}

	}

	private void classifyLine_fireStart_fireContent(ITokenStream stream, IToken token) {
		/* Processing a new line. Let's see if it is a fancy one... */
		String chars = token.getChars();
		Matcher m_indent = pattern_INDENT.matcher(chars);
		Matcher m_listItem = pattern_LIST_ITEM.matcher(chars);
		Matcher m_headline = pattern_HEADLINE.matcher(chars);

		if (m_headline.matches()) {
			int headlineMarkerCount = m_headline.end(1) - m_headline.start(1);
			/* 5 minus count, but at least 2 */
			int level = Math.max(5 - headlineMarkerCount, 2);

			this.lastTokenName = "headline";
			// The pairs are kept until the line ends, so the matching end token carries the same
			// context.
			this.pairs.add(new Pair<>("headlineLevel", "" + level));
			/*
			 * mark the line as being a headline line for later processing by
			 * HTMLizer (if necessary)
			 */
			Map<String, String> lineStartTokenContext = getLineStartTokenContext(this.tokenBuffer);
			lineStartTokenContext.put("lineType", "headline");

			/* Discard markup chars at the beginning */
			this.twoBuffer.lookBack(chars.substring(0, headlineMarkerCount));

			/* Fire start-of-headline token; no need to flush */
			this.twoBuffer.fireLookBackAsStartToBuffer(this.lastTokenName, this.pairs.toArray(new Pair[0]));

			/* Re-add rest of the line */
			if (headlineMarkerCount < chars.length()) {
				String remain = chars.substring(headlineMarkerCount);
				assert remain.length() > 0;
				this.twoBuffer.continueCurrentToken(remain);
				this.twoBuffer.fireCurrentContentToBuffer("inline", token.getContextAsPairsAndAdd());
			}

		} else if (chars.startsWith("----")) {
			/* horizontal ruler */
			String control = "----";
			// An hr is opened and closed here, so no end token is pending at the line end.
			this.lastTokenName = null;
			this.twoBuffer.lookBack(chars.substring(0, control.length()));
			this.twoBuffer.fireLookBackAsStartToBuffer("hr", this.pairs.toArray(new Pair[0]));
			this.twoBuffer.fireLookBackAsEndToBuffer("hr", this.pairs.toArray(new Pair[0]));

			if (chars.length() > control.length()) {
				String remain = chars.substring(control.length());
				this.twoBuffer.continueCurrentToken(remain);
				this.twoBuffer.fireCurrentContentToBuffer("inline", token.getContextAsPairsAndAdd());
			}

		} else if (m_indent.matches() && !m_listItem.matches()) {
			/* line indent */
			String control = m_indent.group(1);
			// The level is the count of leading blanks and tabs; a tab counts as one.
			int level = control.length();
			Map<String, String> lineStartTokenContext = getLineStartTokenContext(this.tokenBuffer);
			lineStartTokenContext.put("lineIndent", "" + level);

			/* note that we just need to re-add the line content */
			if (chars.length() > control.length()) {
				String remain = chars.substring(control.length());
				this.twoBuffer.continueCurrentToken(remain);

				this.twoBuffer.fireCurrentContentToBuffer("inline", token.getContextAsPairsAndAdd(new Pair<>("lineIndent", "" + level)));

			}

		} else if (m_listItem.matches()) {
			// Group 1 covers either "whitespace then markers" or "markers then whitespace", e.g.
			// "** " or "  -".
			String control = m_listItem.group(1);
			assert control != null : "just matched on '" + chars + "'";
			assert control.equals(chars.substring(0, control.length()));

			this.lastTokenName = "listItem";

			this.twoBuffer.lookBack(control);

			// "** foo" gives level 2; "   - foo" gives level 3, counted from the whitespace.
			int listNestingLevel = listNestingLevel(control);
			this.pairs.add(new Pair<>("data-listLevel", "" + listNestingLevel));
			/* mark line type */
			Map<String, String> lineStartTokenContext = getLineStartTokenContext(this.tokenBuffer);
			lineStartTokenContext.put("lineType", "listItem");
			// read by ListTokenPipe
			lineStartTokenContext.put("data-listLevel", "" + listNestingLevel);

			this.twoBuffer.fireLookBackAsStartToBuffer(this.lastTokenName, this.pairs.toArray(new Pair[0]));

			/* Re-add rest of the line */
			if (chars.length() > control.length()) {
				String remain = chars.substring(control.length());
				this.twoBuffer.continueCurrentToken(remain);
				this.twoBuffer.fireCurrentContentToBuffer("inline", token.getContextAsPairsAndAdd());
			}
		} else {
			// Ordinary lines pass through unchanged.
			this.tokenBuffer.fireToken(token);
		}
	}

	private static Map<String, String> getLineStartTokenContext(TokenBuffer tokenBuffer) {
		IToken lineToken = tokenBuffer.getBufferedTokenOfType("line");
		return lineToken.getContextAsMap();
	}

	private static int listNestingLevel(String s) {
		assert s != null;
		// The control part must still match with text after it, so it has to be a full list
		// prefix.
		assert pattern_LIST_ITEM.matcher(s + "AAA").matches() : "'" + s + "'";
		if (s.length() == 0) {
			return 0;
		}
		if (s.startsWith(" ") || s.startsWith("\t")) {
			// whitespace nesting
			return TextTool.countConsecutiveMatches("[" + LIST_ITEM_WHITESPACE_CHARS + "]", s);
		}
		return TextTool.countConsecutiveMatches("[" + LIST_ITEM_MARKER_CHARS + "]", s);
	}

	/**
	 * Closes the headline or list item opened at line start and resets the pairs for the next
	 * line.
	 */
	private void fireEndTokenForLastStartToken(ITokenStream stream) {
		if (this.lastTokenName != null) {
			this.twoBuffer.fireLookBackAsEndToBuffer(this.lastTokenName, this.pairs.toArray(new Pair[0]));
			this.lastTokenName = null;
			this.pairs.clear();
		}
	}
}

/*
 * Writes one layer's token traffic as an XML log to a Writer, with an XSL stylesheet instruction
 * so that a browser can render it. onBeforeDocument writes the prolog and the opening log element.
 * The token methods each append one element, and onAfterDocument or exceptionAndFinish close the
 * log once and flush. A failed write is rethrown as a RuntimeException after a flush attempt.
 */
package de.dalsano.tokenpipe.impl;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;

import java.io.IOException;
import java.io.Writer;

import org.xydra.core.serialize.xml.XmlEncoder;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

class HtmlLogSink {

	private static final Logger log = LoggerFactory
			.getLogger(HtmlLogSink.class);
	private final String debugName;
	/**
	 * isFinished is false until the log element is closed. onBeforeDocument resets it for the next
	 * document.
	 */
	boolean isFinished;
	private final Writer w;

	public HtmlLogSink(Writer w, String debugName) {
		this.w = w;
		this.debugName = debugName;
	}

	/**
	 * Writes without a newline, so tokenAsXml can build one element from several pieces on a
	 * single line.
	 */
	private void addToLine(String s) {
		try {
			this.w.write(s);
		} catch (IOException e) {
			try {
				this.w.flush();
			} catch (IOException e1) {
				log.warn("could not flush", e1);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * After the log is closed, messages go into XML comments after the closing tag. Each hyphen is
	 * widened so that "--" cannot appear inside a comment: "a--b" becomes "a...-......-...b".
	 */
	public void debug(String msg) {
		if (!this.isFinished) {
			line("<debug>" + XmlEncoder.encode(msg) + "</debug>");
		} else {
			line("<!--" + XmlEncoder.encode(msg).replace("-", "...-...")
					+ " -->");
		}
	}

	/**
	 * The exception text goes through debug, so it is written as a debug element, and then the log
	 * is closed.
	 */
	public void exceptionAndFinish(String msg, Throwable e) {
		assert e != null;
		debug("<pre>" + e.toString() + "\n" + "</pre>");
		log.warn("exception", e);
		finishLogFile();
	}

	/**
	 * Guarded by isFinished, so the closing tag is written and flushed at most once per document.
	 */
	private void finishLogFile() {
		if (!this.isFinished) {
			line("</log>");
			try {
				this.w.flush();
			} catch (IOException e) {
				// ignore, nowhere interesting to write, too
			}
			this.isFinished = true;
			log.debug("Finished log " + getDebugName());
		}
	}

	/**
	 * Fired tokens are indented two spaces and marked dir out, role fire, which sets them apart
	 * from incoming tokens.
	 */
	public void fireToken(IToken token, String action) {

		log.debug("FIRE-from-" + getDebugName() + " = "
				+ token.toString(20, false));

		tokenAsXml("  ", token, "out", "fire");
	}

	private String getDebugName() {
		return this.debugName;
	}

	/**
	 * A token the layer does not consume is logged as outgoing with role IgnoreAndPassThrough.
	 */
	public void ignoreAndPassThrough(IToken token) {
		tokenAsXml("", token, "out", "IgnoreAndPassThrough");
	}

	private void line(String s) {
		try {
			this.w.write(s);
			this.w.write("\n");
		} catch (IOException e) {
			try {
				this.w.flush();
			} catch (IOException e1) {
				log.warn("could not flush", e1);
			}
			throw new RuntimeException(e);
		}
	}

	public void onAfterContentToken(IToken token) {
	}

	public void onAfterDocument() {
		finishLogFile();
	}

	public void onBeforeContentToken(IToken token) {
		line("<!-- (((   (((   (((   (((   (((   (((    -->");
	}

	public void onBeforeDocument() {
		line("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		line("<?xml-stylesheet type='text/xsl' href='xml-to-html.xsl'?>");
		line("<log>");
		line("<!-- Open in FireFox to see XSLT applied. Chrome doesn't do it. -->");

		this.isFinished = false;
	}

	public void onToken(IToken token) {
		log.debug(TextTool.padRight("_", getDebugName(), 12) + ": onToken "
				+ token.toString(30, false));
		tokenAsXml("", token, "in", "on");
	}

	/**
	 * The token that was being processed is wrapped inside the exception element, recorded as
	 * incoming.
	 */
	public void parseException(String msg, IToken token, int pos, int codepoint) {
		line("<exception>");
		line("<msg>" + msg + "</msg>");
		line("<pos>" + pos + "</pos>");
		line("<codepoint>" + codepoint + "</codepoint>");
		line("<token>");
		tokenAsXml("", token, "in", "Exception");
		line("</token>");
		line("</exception>");
	}

	/**
	 * Attributes are the token's context pairs plus type, kind, dir and role. Non-content tokens
	 * that carry characters also get a chars attribute. Start and End tokens become empty elements
	 * named after their kind, such as <Start .../>. Content is XML-encoded, with newlines replaced
	 * by |BR| so that it stays on one line. Content longer than 20 characters starts on a new line
	 * after the opening tag. Any other kind writes only the indent.
	 */
	private void tokenAsXml(String indent, IToken token, String dir, String role) {

		StringBuilder atts = new StringBuilder();
		for (Pair<String, String> p : token.getContextAsPairsAndAdd(
				new Pair<String, String>("type", token.getType()),
				new Pair<String, String>("kind", token.getKind().toString()),
				new Pair<String, String>("dir", dir), new Pair<String, String>(
						"role", role))) {
			atts.append(" ");
			atts.append(p.getFirst());
			atts.append("='");
			atts.append(p.getSecond());
			atts.append("'");
		}
		if (!token.isContent() && token.length() > 0) {
			atts.append(" chars='");
			atts.append(token.getChars());
			atts.append("'");
		}

		addToLine(indent);
		switch (token.getKind()) {
		case Start:
		case End:
			addToLine("<");
			addToLine(token.getKind().toString());
			addToLine(atts.toString());
			addToLine("/>");
			line("");
			break;
		case Content:
			String tagName = token.getKind().name();
			String content = XmlEncoder.encode(token.getChars());
			content = content.replace("\n", "|BR|");

			addToLine("<");
			addToLine(tagName);
			addToLine(atts.toString());
			addToLine(">");
			if (token.length() > 20) {
				line("");
			}
			addToLine(content);
			addToLine("</");
			addToLine(tagName);
			addToLine(">");
			line("");

			break;
		default:
		}
	}
}

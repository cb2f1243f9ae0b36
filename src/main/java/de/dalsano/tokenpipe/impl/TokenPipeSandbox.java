/*
 * Wraps one token pipe so each call into it is logged and checked, while the tokens it fires go on
 * to the downstream stream. Each onToken, onBeforeContentToken and onAfterContentToken call opens
 * a ParseEvent, and recordToken attaches generated tokens to the latest one. An HtmlLogSink writes
 * an XML log per pipe label under the pipe-log directory. A stack of start tokens checks that end
 * tokens match by type. onBeforeDocument must run first, because it creates the log sink that
 * nearly every other method dereferences; onAfterDocument or onException closes the log.
 */
package de.dalsano.tokenpipe.impl;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.texthtml.text.Unicodes;
import de.dalsano.tokenpipe.IProvideMetaData;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * IToken sandbox is managing Tokens generated, consumed, and current content by
 * and ITokenStream.
 **/
public class TokenPipeSandbox implements ITokenPipe, ITokenStream {

	private enum TokenEventKind {
		After, Before, On
	}

	/**
	 * One incoming token, the hook it arrived through, and the tokens the wrapped pipe generated
	 * while handling it, kept for dumpHistory.
	 */
	private class ParseEvent {

		List<IToken> generated;

		IToken received;

		TokenEventKind tokenEventKind;

		public ParseEvent(IToken received, TokenEventKind tokenEventKind) {
			this.received = received;
			this.tokenEventKind = tokenEventKind;
			this.generated = new ArrayList<IToken>();
		}

		void recordGeneratedToken(IToken token) {
			this.generated.add(token);
		}

		@Override
		public String toString() {
			return toString(0);
		}

		public String toString(int indent) {
			// The token kind is padded to the width of "Content" and the event kind to the width
			// of "Before", so the columns line up across events; each generated token follows on
			// its own line, marked "=>".
			String s = TextTool.indent(indent, "  ") + "'"
			        + this.received.getType()
			        + "' "
			        + TextTool.padRight(" ", this.received.getKind().toString(), "Content".length())
			        + " "
			        + TextTool.padRight(" ", this.tokenEventKind.toString(),
			                TokenEventKind.Before.toString().length())
			        + " [" + getLabel() + "]" + " = "
			        + this.received.toString(50, false);
			for(IToken gen : this.generated) {
				s += "\n" + TextTool.indent(indent, "  ") + "  => "
				        + gen.toString(50, false);
			}
			return s;
		}
	}

	private static final Logger log = LoggerFactory.getLogger(TokenPipeSandbox.class);

	/**
	 * Relative to the process working directory, so logs land wherever the JVM was started.
	 */
	private static final String LOG_DIR = "./target/pipelogs";
	private static final String LOG_EXTENSION = ".log.xml";
	/**
	 * Creates the directory on each call if needed; the pipe label becomes the file name, so two
	 * pipes with the same label write to the same file.
	 */
	public static File getLogFile(IProvideMetaData pmd) {
		File logDir = new File(LOG_DIR);
		logDir.mkdirs();
		return new File(logDir, pmd.getLabel()+LOG_EXTENSION);
	}
	static {

		// Runs once per class load, so the stylesheet and CSS sit next to the logs that reference
		// them; a missing source file only produces a warning.
		try {
	    // copy xslt and css
	    File res = new File("./src/main/resources");
	    File dest = new File(LOG_DIR);
	    
	    FileUtils.copyFile(new File(res, "xml-to-html.xsl"), new File(dest, "xml-to-html.xsl"));
	    FileUtils.copyFile(new File(res, "main.css"), new File(dest, "main.css"));
    } catch(IOException e) {
	    log.warn("Style files (xslt, css) not found. TokenPipe debug files won't look pretty", e);
    }}

	/**
	 * Set by each token hook and read by recordToken, so recordToken fails until a token hook has
	 * run at least once.
	 */
	private ParseEvent currentParseEvent;

	private File logFile;

	private HtmlLogSink logSink;

	private OutputStreamWriter logWriter;
	private final ITokenPipe pipe;

	private final int positionInParseStack;

	private final List<ParseEvent> parseEvents;

	/**
	 * Start tokens seen by onToken that are still open, innermost on top.
	 */
	private final Stack<IToken> stack = new Stack<IToken>();

	private final ITokenStream stream;

	private Object parseContext;
	
	/**
	 * positionInParseStack is used here only as the indent level in dumpHistory.
	 */
	public TokenPipeSandbox(ITokenPipe pipe, ITokenStream stream,
			int positionInParseStack) {
		this.pipe = pipe;
		this.stream = stream;
		this.positionInParseStack = positionInParseStack;
		this.parseEvents = new ArrayList<ParseEvent>();
	}

	@Override
	public String[] consumedTokenTypes() {
		return this.pipe.consumedTokenTypes();
	}

	@Override
	public void debug(String msg) {
		this.logSink.debug(msg);
	}

	public void dumpHistory() {
		for(ParseEvent pe : this.parseEvents) {
			System.out.println(pe.toString(this.positionInParseStack));
		}
	}

	/**
	 * Writes the document footer before flushing and closing the writer; an IO failure comes back
	 * unchecked.
	 */
	private void finishLog() {
		this.logSink.onAfterDocument();
		try {
	        this.logWriter.flush();
	        this.logWriter.close();
        } catch(IOException e) {
	        throw new RuntimeException(e);
        }
	}

	/**
	 * The isFinished check means only the first exception is written and the log is closed only
	 * once.
	 */
	private void finishLogOnException(Throwable e, String trace) {
		if(!this.logSink.isFinished) {
			this.logSink.exceptionAndFinish("at [" + getLabel() + "]." + trace,
					e);
			finishLog();
		}
	}

	@Override
	public void fireToken(IToken token) {
		this.stream.fireToken(token);
	}

	@Override
	public String getLabel() {
		return this.pipe.getLabel();
	}

	@Override
	public Stack<IToken> getStartTokenStack() {
		return this.stream.getStartTokenStack();
	}

	public void ignoreAndPassThrough(IToken token) {
		this.logSink.ignoreAndPassThrough(token);
	}

	public void local_onAfterDocument() {
		if(!this.stack.isEmpty()) {
			log.warn("Unclosed tokens on stack of [" + getLabel() + "]: "
			        + Arrays.asList(this.stack.toArray()));
		}
	}

	/**
	 * Start kinds are pushed and End kinds pop one entry; an end token with an empty stack is only
	 * logged and leaves the stack untouched.
	 */
	public void local_onToken(IToken token) {
		if(token.isStart()) {
			this.stack.push(token);
		}
		if(token.getKind() == IToken.Kind.End) {
			if(this.stack.isEmpty()) {
				log.error("Closing token '" + token.getType()
				        + "' never started. Token=" + token);
			} else {
				IToken open = null;
				open = this.stack.pop();
				// A mismatch is only logged, and the popped token stays removed: with open "b" on
				// top, an end "i" pops "b" and logs the pair.
				if(!open.getType().equals(token.getType())) {
					log.error("[" + getLabel() + "]: "
					        + "Ending token doesn't match last start token."
					        + "\nStart: " + open.toString(100, false)
					        + "\nEnd:   " + token.toString(100, false));
				}
			}
		}
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
		this.currentParseEvent = new ParseEvent(token, TokenEventKind.After);
		this.parseEvents.add(this.currentParseEvent);
		this.pipe.onAfterContentToken(stream, token);
		this.logSink.onAfterContentToken(token);
	}

	/**
	 * Any Exception or Error, including one from the unclosed-token check, is rethrown wrapped,
	 * and finally still closes the log unless onException already closed it.
	 */
	@Override
	public void onAfterDocument() {
		try {
			this.pipe.onAfterDocument();
			local_onAfterDocument();
		} catch(Exception | Error e) {
			throw new RuntimeException(e);
		} finally {
			if(!this.logSink.isFinished) {
				finishLog();
			}
		}
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {
		this.currentParseEvent = new ParseEvent(token, TokenEventKind.Before);
		this.parseEvents.add(this.currentParseEvent);
		this.pipe.onBeforeContentToken(stream, token);
		this.logSink.onBeforeContentToken(token);
	}

	@Override
	public void onBeforeDocument() {
		// The sink must exist before the wrapped pipe's onBeforeDocument, since that pipe may
		// already call debug or recordToken.
		this.logFile = getLogFile(this);
		log.info("Logging tokenpipe sandbox to "
		        + this.logFile.getAbsolutePath());
		try {
			final FileOutputStream fos = new FileOutputStream(this.logFile);
			final BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
			this.logWriter = new OutputStreamWriter(bos, Unicodes.UTF8);
			this.logSink = new HtmlLogSink(this.logWriter, getLabel());
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
		this.logSink.onBeforeDocument();
		this.pipe.onBeforeDocument();
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int pos,
			IToken token) {
		this.pipe.onContentCodepoint(stream, codepoint, pos, token);
	}

	@Override
	public void onException(Throwable e) {
		finishLogOnException(e, "onException");
		this.pipe.onException(e);
	}

	/**
	 * Here the sink logs the token before the pipe sees it, while the two content hooks log after
	 * the pipe; the balance check runs last.
	 */
	@Override
	public void onToken(ITokenStream stream, IToken token) {
		this.currentParseEvent = new ParseEvent(token, TokenEventKind.On);
		this.parseEvents.add(this.currentParseEvent);
		this.logSink.onToken(token);
		this.pipe.onToken(stream, token);
		local_onToken(token);
	}

	@Override
	public String[] producedTokenTypes() {
		return this.pipe.producedTokenTypes();
	}

	/**
	 * Adds the token to the current parse event and to the log under the given action label.
	 */
	public void recordToken(IToken token, String action) {
		this.currentParseEvent.recordGeneratedToken(token);

		this.logSink.fireToken(token, action);
	}

	@Override
	public Object getParseContext() {
		return this.parseContext;
	}
	
	public void setParseContext(Object parseContext) {
		this.parseContext = parseContext;
	}
	
}

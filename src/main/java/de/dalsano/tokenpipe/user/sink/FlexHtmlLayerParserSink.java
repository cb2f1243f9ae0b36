/*
 * Turns a stream of start, end and content tokens into an indented HTML fragment or, with HTML
 * generation off, only hands link tokens to the link translator and discards its result.
 * onBeforeDocument must run before HTML tokens arrive, since it creates the builder every append
 * writes to, and getResultHtmlFragment returns that builder. Start and End tokens share
 * indentDepth and startOfLine, which decide where newlines and indentation go. Link content is
 * rendered by the translator given to the constructor; other content is XML-encoded.
 */
package de.dalsano.tokenpipe.user.sink;

import com.google.common.base.Joiner;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenSink;
import de.dalsano.tokenpipe.user.pipe.TokenDefs;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.core.serialize.xml.XmlEncoder;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Create HTML from input token stream.
 * 
 */
public class FlexHtmlLayerParserSink implements ITokenSink {
	
	private static final Logger log = LoggerFactory.getLogger(FlexHtmlLayerParserSink.class);
	private StringBuilder resultHtml;
	
	/**
	 * Tags listed here are written as one self-closing element and never get a closing tag.
	 */
	public static final String[] EMPTY_TAGS = { "hr", "br", "link", "meta", "area", "base", "col", "command", "embed", "img", "input",
	        "keygen", "param", "source", "track", "wbr" };
	/**
	 * Static, so filled once and shared by every instance.
	 */
	public static Set<String> emptyTags = new HashSet<String>();
	
	static {
		emptyTags.addAll(Arrays.asList(EMPTY_TAGS));
	}
	
	/*
	 * Break after these tags since they are generally used stand-alone and/or break lines
	 */
	public static final String[] FOLLOWED_BY_NEWLINE_TAGS = { "hr", "br", "li", "ul", "h1", "h2", "h3", "h4", "h5", "h6" };
	/**
	 * A Start of one of these tags begins on a new line unless output already sits at a line
	 * start.
	 */
	public static final String[] PRECEEDED_BY_NEWLINE_TAGS = { "hr", "li", "ul" };
	public static Set<String> followedByNewlineTags = new HashSet<String>();
	public static Set<String> preceededByNewlineTags = new HashSet<String>();
	
	static {
		followedByNewlineTags.addAll(Arrays.asList(FOLLOWED_BY_NEWLINE_TAGS));
		preceededByNewlineTags.addAll(Arrays.asList(PRECEEDED_BY_NEWLINE_TAGS));
	}
	
	/**
	 * Raised on every Start and lowered on every End, empty tags included, so it only returns to
	 * zero if each Start has a matching End.
	 */
	private int indentDepth = 0;
	private static final String NEWLINE = "\n";
	/**
	 * True at the beginning and right after a newline; the next tag written is then indented.
	 */
	private boolean startOfLine = true;
	
	private final ILinkToHtmlTranslator linkToHtmlTranslator;
	/**
	 * Defaults to false, so without setGenerateHtml(true) only link callbacks happen.
	 */
	private boolean generateHtml;
	
	private Object parseContext;
	
	public FlexHtmlLayerParserSink(ILinkToHtmlTranslator linkToHtmlTranslator) {
		assert linkToHtmlTranslator != null;
		this.linkToHtmlTranslator = linkToHtmlTranslator;
	}
	
	@Override
    public void onToken(IToken t) {
		// In link-only mode resultHtml is never touched, so onBeforeDocument is not needed then.
		if(!this.generateHtml){
			// only process links, no HTML output
			if(t.getKind() == IToken.Kind.Content && t.getType().equals("link")) {
				onContent_Link(t);
			}
			return;
		}
		
		assert this.resultHtml != null;
		
		String tagName = t.getType().toLowerCase();
		switch(t.getKind()) {
		case Start:
			if(preceededByNewlineTags.contains(tagName)) {
				if(!this.startOfLine) {
					this.resultHtml.append(NEWLINE);
				}
				this.startOfLine = true;
			}
			if(this.startOfLine) {
				indent("  ");
			}
			// An empty tag is written without any of the token's context attributes.
			if(emptyTags.contains(t.getType().toLowerCase())) {
				emptyTag(tagName);
			} else {
				openTagStart(tagName);

				Set<String> classNames = new HashSet<String>();
				
				// output attributes to tag (open)
				for(Map.Entry<String, String> entry : t.getContextAsMap().entrySet()) {
					// "data-" keys are written as they are, "class-" values are gathered into one
					// class attribute, "copy-" keys lose their prefix (copy-href becomes href),
					// and all other keys are dropped.
					String key = entry.getKey();
					String value = entry.getValue();
					
					if(key.startsWith("data-")) {
						openTagAttribute(tagName, key, value);
					} else if(key.startsWith("class-")) {
						assert value != null : "key=" + key;
						classNames.add(value);
					} else if(key.startsWith("copy-")) {
						assert value != null : "key=" + key;
						openTagAttribute(tagName, key.substring("copy-".length()), value);
					}
				}
				
				if(!classNames.isEmpty()) {
					// Class names come from a HashSet, so duplicates appear once and the order is
					// not fixed: values "a" and "b" may give class="b a".
					openTagAttribute(tagName, "class", Joiner.on(" ").join(classNames));
				}
				
				openTagEnd();
			}
			this.startOfLine = false;
			this.indentDepth++;
			break;
		case End:
			this.indentDepth--;
			// Empty tags were complete at their Start, so their End only lowers the depth and
			// possibly adds a newline.
			if(!emptyTags.contains(t.getType().toLowerCase())) {
				if(this.startOfLine) {
					indent("  ");
				}
				endTag(tagName);
				this.startOfLine = false;
			}
			// hr and br still end with a newline although no closing tag is written, since this
			// check sits outside the empty-tag test.
			if(followedByNewlineTags.contains(tagName)) {
				newline();
			}
			break;
		case Content:
			if(t.getType().equals("link")) {
				String linkHtml = onContent_Link(t);
				this.resultHtml.append(linkHtml);
			} else {
				// FIXME belongs to generator
				this.resultHtml.append(XmlEncoder.encode(t.getChars()));
			}
			this.startOfLine = false;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the link data stored in the token's context; LinkType.valueOf and LinkCause.valueOf
	 * throw if class-type or class-cause is absent or unknown.
	 */
	private String onContent_Link(IToken t) {
		assert t.getType().equals("link");
		
		String linkTargetName = t.getContextAsString("link-target-name", null);
		String linkTargetIdStr = t.getContextAsString("link-target-id", null);
		XId linkTargetId = linkTargetIdStr == null ? null : XX.toId(linkTargetIdStr);
		assert linkTargetName != null || linkTargetId != null;
		LinkType linkType = LinkType.valueOf(t.getContextAsString("class-type", null));
		boolean createItems = t.getContextAsBoolean("class-create-items");
		ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.valueOf(t.getContextAsString("class-cause", null));
		
		String tokenContent = t.getChars();
		
		String bestLinkText = linkTargetName == null ? tokenContent : linkTargetName;
		
		// inject custom callback at this point
		String linkHtml = this.linkToHtmlTranslator.createLink(linkTargetName, linkTargetId, bestLinkText, linkType, linkCause, createItems,
		        this.generateHtml, "FlexHtmlLayerParserSink-onToken-CaseContent");
		return linkHtml;
	}
	
	private void newline() {
		this.resultHtml.append(NEWLINE);
		this.startOfLine = true;
	}
	
	private void indent(String indent) {
		this.resultHtml.append(TextTool.indent(this.indentDepth, indent));
	}
	
	// empty tag without attributes
	private void emptyTag(String tagName) {
		this.resultHtml.append("<" + tagName + "/>");
	}
	
	// start of an open tag, attributes follow
	private void openTagStart(String tagName) {
		this.resultHtml.append("<" + tagName);
	}
	
	private void openTagAttribute(String tagName, String key, String value) {
		// Values are XML-encoded; a null value is concatenated as the text null.
		this.resultHtml.append(" " + key + "=\"" + (value == null ? value : XmlEncoder.encode(value)) + "\"");
	}
	
	private void openTagEnd() {
		this.resultHtml.append(">");
	}
	
	private void endTag(String tagName) {
		this.resultHtml.append("</" + tagName + ">");
	}
	
	@Override
    public void onBeforeDocument() {
		// A fresh builder per document, so output of an earlier document is no longer reachable
		// from this sink.
		this.resultHtml = new StringBuilder();
	}
	
	@Override
    public void onAfterDocument() {
		log.debug("Done with HTML. Resulting HTML lenght = " + this.resultHtml.length());
	}
	
	@Override
    public String[] producedTokenTypes() {
		return new String[0];
	}
	
	@Override
    public String[] consumedTokenTypes() {
		// Consumes every token type listed in TokenDefs and produces none.
		return TokenDefs.VALUES();
	}
	
	@Override
    public String getLabel() {
		return "htmlsink";
	}
	
	@Override
    public void onException(Throwable e) {
		log.warn("Exception", e);
	}
	
	/**
	 * Returns the live builder rather than a copy; it is null until onBeforeDocument has run.
	 */
	public StringBuilder getResultHtmlFragment() {
		return this.resultHtml;
	}
	
	public void setGenerateHtml(boolean generateHtml) {
		this.generateHtml = generateHtml;
	}

	@Override
    public void setParseContext(Object parseContext) {
		this.parseContext = parseContext;
	}
	
}

/*
 * Renders a token stream as an indented HTML fragment in a StringBuilder. Start tokens become
 * opening or self-closing tags, End tokens become closing tags, and Content tokens become
 * XML-encoded text. onBeforeDocument must run first to create the builder, and nothing is written
 * unless setGenerateHtml(true) was called. Static tag sets decide which tags are self-closing and
 * which get a line break before or after them. startOfLine and indentDepth decide when the next
 * tag is indented.
 */
package de.dalsano.tokenpipe.sink;

import com.google.common.base.Joiner;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenSink;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xydra.core.serialize.xml.XmlEncoder;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class DefaultHtmlLayerParserSink implements ITokenSink {

	public static final String[] EMPTY_TAGS = new String[] {
	"hr", "br", "link", "meta", "area", "base", "col", "command", "embed", "img", "input", "keygen", "param",
			"source",
			"track", "wbr"
	};
	/**
	 * These are mutable static sets shared by every instance and filled once in the static block
	 * below.
	 */
	public static Set<String> emptyTags = new HashSet<String>();
	public static final String[] FOLLOWED_BY_NEWLINE_TAGS = new String[] {
	"hr", "br", "li", "ul",
			"h1", "h2", "h3", "h4", "h5", "h6"
	};

	public static Set<String> followedByNewlineTags = new HashSet<String>();
	private static final Logger log = LoggerFactory.getLogger(DefaultHtmlLayerParserSink.class);
	private static final String NEWLINE = "\n";
	public static final String[] PRECEEDED_BY_NEWLINE_TAGS = new String[] {
	"hr", "li", "ul"
	};

	public static Set<String> preceededByNewlineTags = new HashSet<String>();
	static {
		// Lookups use lowercased token types, so these arrays must list tag names in lowercase.
		emptyTags.addAll(Arrays.asList(EMPTY_TAGS));
		followedByNewlineTags.addAll(Arrays.asList(FOLLOWED_BY_NEWLINE_TAGS));
		preceededByNewlineTags.addAll(Arrays.asList(PRECEEDED_BY_NEWLINE_TAGS));
	}

	/**
	 * Defaults to false, so onToken ignores every token until setGenerateHtml(true) is called.
	 */
	private boolean generateHtml;
	private int indentDepth = 0;
	private StringBuilder resultHtml;

	/**
	 * Starts as true, so the first tag written gets indented.
	 */
	private boolean startOfLine = true;

	/** After parsing is done, this holds the parsing context, if any. */
	private Object parseContext;

	@Override
	public String[] consumedTokenTypes() {
		// A caller asking this sink for its consumed types gets an exception rather than an array.
		throw new UnsupportedOperationException();
	}

	private void emptyTag(String tagName) {
		this.resultHtml.append("<" + tagName + "/>");
	}

	private void endTag(String tagName) {
		this.resultHtml.append("</" + tagName + ">");
	}

	@Override
	public String getLabel() {
		return "htmlsink";
	}

	public StringBuilder getResultHtmlFragment() {
		return this.resultHtml;
	}

	private void indent(String indent) {
		// Appends indentDepth copies of the indent string, for example two copies of two spaces at
		// depth 2.
		this.resultHtml.append(TextTool.indent(this.indentDepth, indent));
	}

	private void newline() {
		this.resultHtml.append(NEWLINE);
		this.startOfLine = true;
	}

	@Override
	public void onAfterDocument() {

		log.debug("Done with HTML. Resulting HTML lenght = " + this.resultHtml.length());
	}

	@Override
	public void onBeforeDocument() {
		this.resultHtml = new StringBuilder();
	}

	@Override
	public void onException(Throwable e) {
		log.warn("Exception", e);
	}

	@Override
	public void onToken(IToken t) {
		if (!this.generateHtml)
			return;
		assert this.resultHtml != null;

		// The lowercased name is used both for set lookups and for output, so a "BR" start token
		// is written as "<br/>".
		String tagName = t.getType().toLowerCase();
		switch (t.getKind()) {
		case Start:

			// within inline code (concat line-parts) or after empty line - e.g. after pre-tag
			if (preceededByNewlineTags.contains(tagName)) {

				// A line break is added only if text is already on this line, so no blank line is
				// inserted before the tag.
				if (!this.startOfLine) {
					this.resultHtml.append(NEWLINE);
				}
				this.startOfLine = true;
			}

			// indent if on new line
			if (this.startOfLine) {
				indent("  ");
			}

			// Empty tags are written self-closing and their attributes are dropped. indentDepth
			// still rises below, and their End token lowers it again without writing a closing
			// tag.
			if (emptyTags.contains(t.getType().toLowerCase())) {
				emptyTag(tagName);
			} else {
				openTagStart(tagName);

				Set<String> classNames = new HashSet<String>();
				// "data-" keys are kept as attributes, "class-" values are joined into one class
				// attribute, and "copy-" keys lose the prefix; any other key is ignored. For
				// example, {"copy-href":"/p","class-a":"x"} gives <a href="/p" class="x">, and
				// class names come out in HashSet order.
				for (Map.Entry<String, String> entry : t.getContextAsMap().entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if (key.startsWith("data-")) {
						openTagAttribute(tagName, key, value);
					} else if (key.startsWith("class-")) {
						assert value != null : "key=" + key;
						classNames.add(value);
					} else if (key.startsWith("copy-")) {
						assert value != null : "key=" + key;
						openTagAttribute(tagName, key.substring("copy-".length()), value);
					}
				}

				if (!classNames.isEmpty()) {
					openTagAttribute(tagName, "class", Joiner.on(" ").join(classNames));
				}

				openTagEnd();
			}
			this.startOfLine = false;
			this.indentDepth++;
			break;

		case End:
			// Decrementing first makes a closing tag on its own line indent to the same depth as
			// its opening tag.
			this.indentDepth--;
			if (!emptyTags.contains(t.getType().toLowerCase())) {
				// inline code (concat line-parts)
				if (this.startOfLine) {
					indent("  ");
				}
				endTag(tagName);

				this.startOfLine = false;
			}

			// paragraph (should be <br/> within a paragraph?)
			if (followedByNewlineTags.contains(tagName)) {
				newline();
			}

			break;

		case Content:

			// TODO preserve newlines?!

			this.resultHtml.append(XmlEncoder.encode(t.getChars()));
			// Line breaks inside the text are not tracked, so any text marks the line as started.
			this.startOfLine = false;
			break;
		}

	}

	private void openTagAttribute(String tagName, String key, String value) {
		// Only the value is XML-encoded; the key is written unchanged and tagName is not used.
		this.resultHtml.append(" " + key + "=\"" + XmlEncoder.encode(value) + "\"");
	}

	private void openTagEnd() {
		this.resultHtml.append(">");
	}

	private void openTagStart(String tagName) {
		this.resultHtml.append("<" + tagName);
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[0];
	}

	public void setGenerateHtml(boolean generateHtml) {
		this.generateHtml = generateHtml;
	}

	@Override
	public void setParseContext(Object parseContext) {
		this.parseContext = parseContext;
	}

}

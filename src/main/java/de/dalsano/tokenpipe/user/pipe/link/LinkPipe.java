/*
 * Splits the characters of an INLINE token into plain text and links and re-emits them in text
 * order. Manual links are annotated first by ManualLinkFinder; if enabled, the gaps between them
 * are then searched for autolinks through Autolinker and the search engine. A second walk over the
 * annotated string fires a LINK token and listener event through LinkTool for each annotated span,
 * and a new INLINE token for each plain span.
 */
package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.texthtml.text.AnnotatedString;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Token;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.user.pipe.TokenDefs;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkFinder;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.XId;
import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Utility to parse links.
 * 
 */
public class LinkPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(LinkPipe.class);

	private final IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine;
	/**
	 * Both flags default to true; the setters may change them between onToken calls.
	 */
	private boolean createManualLinks = true;
	private boolean findAutoLinks = true;

	/**
	 * Fired during {@link #onToken(ITokenStream, IToken)} when a link was
	 * found.
	 */
	private ILinkListener linkListener;

	/**
	 * @param linkListener to fire link events (which occur during
	 * {@link #onToken(ITokenStream, IToken)})
	 * @param autolinkSearchEngine to find autolinks in text not covered by
	 * manual links
	 */
	public LinkPipe(final ILinkListener linkListener,
			final IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {
		// May be null, in which case LinkTool fires only the token and no listener event.
		this.linkListener = linkListener;
		this.autolinkSearchEngine = autolinkSearchEngine;
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { TokenDefs.INLINE };
	}

	@Override
	public String getLabel() {
		return "link";
	}

	public boolean isCreateManualLinks() {
		return this.createManualLinks;
	}

	public boolean isFindAutoLinks() {
		return this.findAutoLinks;
	}

	public void onFullUrl(int leadingWhitespaceStart, int fullUrlStart,
			int trailingWhitespaceEnd, int matchEnd) {

	}

	@Override
	public void onToken(final ITokenStream stream, final IToken token) {
		assert token.getType().equals(TokenDefs.INLINE);
		assert token.isContent();

		final String content = token.getChars();
		final AnnotatedString<LinkInfo> annotatedContent = new AnnotatedString<LinkInfo>(
				content);

		// find and index all manual links
		final ILinkFinder manualLinkFinder = new ManualLinkFinder();
		// Manual links are found before autolinks so that autolinks are searched only in text they
		// left free.
		manualLinkFinder.findLinks(annotatedContent);

		if (this.findAutoLinks) {
			// add auto-links in text that has not yet been annotated

			assert this.autolinkSearchEngine != null;

			final List<AnnotatedString.AnnotatedSpan<LinkInfo>> autolinks = new ArrayList<AnnotatedString.AnnotatedSpan<LinkInfo>>();

			Iterator<IntegerRangeIndex.Span> spanIt;
			spanIt = annotatedContent.spanIterator(content.length() - 1);
			while (spanIt.hasNext()) {
				IntegerRangeIndex.Span span = spanIt.next();
				if (span.isInRange()) {
					// we don't accept auto-linking inside existing manual links
					continue;
				}
				if (log.isTraceEnabled()) {
					log.trace("Finding auto-links in '"
							+ annotatedContent.getString(span) + "'");
				}
				List<AnnotatedString.AnnotatedSpan<LinkInfo>> autoLinksFromSpan = Autolinker
						.findAutolinkMatches(annotatedContent, span,
								this.autolinkSearchEngine);
				autolinks.addAll(autoLinksFromSpan);
			}

			// Annotations are added only after the span walk ends, so spanIt sees the string as
			// annotated by the manual pass alone.
			for (AnnotatedString.AnnotatedSpan<LinkInfo> ann : autolinks) {
				annotatedContent.addAnnotation(ann);
			}

		}

		// fire tokens for all text between links, plus the links themselves

		boolean turnUriIntoItems = false;

		// Walks consecutive spans again, now including autolinks. Example: for 'see FooBar now'
		// with FooBar annotated at 4..9, the spans are 0..3 (plain 'see '), 4..9 (link) and 10..13
		// (plain ' now').
		Iterator<IntegerRangeIndex.Span> spanIt = annotatedContent.spanIterator(content.length() - 1);

		// see whether we have to mark the first token as 'first child'
		boolean firstInlineToken = token.getContextAsMap().containsKey("inline-first-child");

		while (spanIt.hasNext()) {
			IntegerRangeIndex.Span span = spanIt.next();
			if (span.isInRange()) {
				// emit link based on annotation

				AnnotatedString.AnnotatedSpan<LinkInfo> annSpan = annotatedContent
						.getAnnotationStartingAt(span.getStartInclusive());
				// The annotation is looked up by the span start, so each annotated span has to
				// begin exactly where an annotation begins.
				LinkInfo linkInfo = annSpan.getAnnotation();
				// Without explicit text the link shows its annotated substring.
				if (linkInfo.getLinkText() == null) {
					linkInfo.setLinkText(annotatedContent.getString(annSpan));
				}

				LinkType linkType = linkInfo.getLinkType();
				assert linkInfo != null;
				assert linkType != null;
				assert linkInfo.getLinkText() != null;

				// manual links are only emitted if enabled, autolinks always
				if (this.createManualLinks
						|| linkType == LinkType.AutoWikiLink) {

					// Manual links reach here only when createManualLinks is true; otherwise their
					// span is skipped and neither a link nor its text is emitted. Wiki links are
					// fired with createItem true, URLs and emails with false.
					switch (linkType) {
					case FullUrl:
					case PartialUrlWithoutScheme:
						if (turnUriIntoItems) {
							throw new UnsupportedOperationException(
									"not yet impl");
						} else {
							LinkTool.fireLink(stream, linkInfo, false,
									this.linkListener, stream.getParseContext());
						}
						break;
					case FullEmail:
						LinkTool.fireLink(stream, linkInfo, false, this.linkListener, stream.getParseContext());
						break;
					case CamelCaseWikiLink:
					case ForcedBracedWikiLink:
						// An invalid wiki link is only logged, so its text is missing from the
						// output.
						if (linkInfo.isValid()) {
							LinkTool.fireLink(stream, linkInfo, true, this.linkListener, stream.getParseContext());
						} else {
							log.warn("Invalid link '" + linkInfo.getLinkText()
									+ " | " + linkInfo.getLinkTargetName()
									+ "' due to " + linkInfo.getProblem()
									+ " at " + stream.getParseContext());
						}
						break;
					case AutoWikiLink:
						// The cause is set here for autolinks because fireLink asserts a non-null
						// cause.
						linkInfo.setLinkCause(ILinkListener.LinkCause.autolink);
						LinkTool.fireLink(stream, linkInfo, true, this.linkListener, stream.getParseContext());
						break;
					// Every current LinkType constant has a case, so this is reached only for a
					// constant added later.
					default:
						throw new UnsupportedOperationException(
								"not yet impl");
					}
				}
			} else {
				// emit token for sub-span
				String tokenContent = content.substring(
						span.getStartInclusive(), span.getEndInclusive() + 1);
				// Each plain sub-span becomes a new INLINE content token carrying the exact
				// substring.
				IToken inlineToken = Token.create(IToken.Kind.Content,
						TokenDefs.INLINE, tokenContent);
				// mark first inline token of a line
				if (firstInlineToken) {
					// Only the first plain piece gets the marker, and only if the incoming token
					// had it, even when a link comes before that piece.
					inlineToken.getContextAsMap().put(
							TokenDefs.INLINE_FIRST_CHILD, "true");
					firstInlineToken = false;
				}
				stream.fireToken(inlineToken);
			}
		}

	}

	@Override
	public String[] producedTokenTypes() {
		// LINK tokens come from LinkTool.fireLink, INLINE tokens from the plain spans.
		return new String[] { TokenDefs.INLINE, TokenDefs.LINK };
	}

	public void setCreateManualLinks(boolean createManualLinks) {
		this.createManualLinks = createManualLinks;
	}

	public void setFindAutoLinks(boolean findAutoLinks) {
		this.findAutoLinks = findAutoLinks;
	}

	/**
	 * Replaces the listener used by later onToken calls.
	 */
	public void setItemLinkListener(ILinkListener linkListener) {
		this.linkListener = linkListener;

	}

}

/*
 * Marks links in an annotated string in a fixed order and then fills in each link's text, target
 * and cause. Braced links are found first. Full HTTP URLs, file URLs, partial URLs and email
 * addresses are then handed to LinkFinders, each pattern with its own link type. Camel-case words
 * are searched only in the spans that spansNotInRangeList still reports. A final pass walks every
 * span that is in range and completes the LinkInfo annotated at its start, according to that
 * link's type.
 */
package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.texthtml.text.AnnotatedString;
import de.dalsano.texthtml.text.CamelCase;
import de.dalsano.texthtml.text.JspWikiSyntax;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkFinder;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.util.Iterator;
import java.util.regex.Matcher;

import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A {@link ILinkFinder} that looks for links in source content. This
 * implementation finds manual link definitions like {@code [...]} and bare URLs and partial
 * URLs as well as similar items like email addresses.
 */
public class ManualLinkFinder implements ILinkFinder {

	/**
	 * Delegates the whole search to findManualLinks; the passed string is changed in place by
	 * adding annotations, and nothing is returned.
	 */
	@Override
	public void findLinks(AnnotatedString<LinkInfo> annotatedContent) {

		findManualLinks(annotatedContent);

	}

	private static final Logger log = LoggerFactory.getLogger(ManualLinkFinder.class);

	/**
	 * Braced links are annotated before any pattern search runs, and the camel-case scan asks for
	 * spansNotInRangeList only after all pattern searches, so text already claimed by an earlier
	 * annotation is not scanned again there.
	 */
	private static void findManualLinks(AnnotatedString<LinkInfo> annotatedContent) {

		if (log.isTraceEnabled()) {
			log.trace("Finding manual links in \n" + annotatedContent);
		}

		findBracedLinks(annotatedContent);

		LinkFinders.findAndIndexNonOverlappingMatches(JspWikiSyntax.pattern_FIND_FULL_HTTP_URL,
		        LinkType.FullUrl, annotatedContent);
		LinkFinders.findAndIndexNonOverlappingMatches(JspWikiSyntax.pattern_FIND_FILE_URL,
		        LinkType.FullUrl, annotatedContent);
		LinkFinders.findAndIndexNonOverlappingMatches(JspWikiSyntax.pattern_FIND_PARTIAL_URL,
		        LinkType.PartialUrlWithoutScheme, annotatedContent);
		LinkFinders.findAndIndexNonOverlappingMatches(JspWikiSyntax.pattern_FIND_EMAIL, LinkType.FullEmail,
		        annotatedContent);

		// find camel-case WikiLinks (automatic links)
		for (IntegerRangeIndex.Span span : annotatedContent.spansNotInRangeList()) {

			String spanContent = annotatedContent.getString(span);

			final Matcher m_camelCase = CamelCase.pattern_CAMELCASE.matcher(spanContent);
			while (m_camelCase.find()) {
				// Matcher positions are relative to spanContent, so the span's start is added to
				// get positions in the whole string; e.g. a span starting at 40 with a match at
				// 3..11 gives 43..51.
				final int startInclusive = span.getStartInclusive() + m_camelCase.start(0);
				final int endExclusive = span.getStartInclusive() + m_camelCase.end(0);
				assert startInclusive >= 0;
				assert endExclusive >= 0;
				assert startInclusive <= endExclusive : "start=" + startInclusive + " end="
				        + endExclusive;

				if (log.isTraceEnabled()) {
					String found = annotatedContent.getString().substring(startInclusive, endExclusive);
					log.trace("Found manual link: '" + found + "' of type "
					        + LinkType.CamelCaseWikiLink);
				}

				// addAnnotation is given an inclusive end here, hence endExclusive - 1; the
				// example above annotates positions 43 through 50.
				annotatedContent.addAnnotation(startInclusive, endExclusive - 1, new LinkInfo(
				        LinkType.CamelCaseWikiLink));
			}
		}

		// Add target names
		Iterator<IntegerRangeIndex.Span> spanIt = annotatedContent.spanIterator();
		// Spans for which isInRange is false are skipped; for the others the annotation starting
		// at the span's first position is the LinkInfo to complete.
		while (spanIt.hasNext()) {
			IntegerRangeIndex.Span span = spanIt.next();
			if (span.isInRange()) {
				AnnotatedString.AnnotatedSpan<LinkInfo> annSpan = annotatedContent.getAnnotationStartingAt(span
				        .getStartInclusive());
				LinkInfo linkInfo = annSpan.getAnnotation();
				// The text is set from the annotation before the type switch, except for braced
				// links, which keep their label; the cases below may overwrite it with the span text.
				if (linkInfo.getLinkType() != LinkType.ForcedBracedWikiLink) {
					linkInfo.setLinkText(annotatedContent.getString(annSpan));
				}
				assert linkInfo != null;
				LinkType linkType = linkInfo.getLinkType();
				assert linkType != null;

				// The span's own text serves below as both visible text and target for all
				// non-braced types.
				String tokenContent = annotatedContent.getString(span);

				switch (linkType) {
				case ForcedBracedWikiLink:
					// Braced link are indexed as complete
					// link/annotation, not individual words. So we
					// skip them here.
					break;
				case FullEmail:
					linkInfo.setLinkText(tokenContent);
					linkInfo.setLinkTargetName(tokenContent);
					linkInfo.setLinkCause(ILinkListener.LinkCause.url);
					break;
				case FullUrl:
					linkInfo.setLinkText(tokenContent);
					linkInfo.setLinkTargetName(tokenContent);
					linkInfo.setLinkCause(ILinkListener.LinkCause.url);
					break;
				case PartialUrlWithoutScheme:
					linkInfo.setLinkText(tokenContent);
					linkInfo.setLinkTargetName("http://" + tokenContent);
					linkInfo.setLinkCause(ILinkListener.LinkCause.url);
					break;
				// Camel-case words target themselves and are marked as wikiword rather than url.
				case CamelCaseWikiLink:
					linkInfo.setLinkText(tokenContent);
					linkInfo.setLinkTargetName(tokenContent);
					linkInfo.setLinkCause(ILinkListener.LinkCause.wikiword);
					break;
				default:
					break;
				}

			}
		}

	}

	/**
	 * Runs the braced-link pattern over each span from spansNotInRangeList; every match becomes
	 * one ForcedBracedWikiLink annotation covering the brackets, and its details are then derived
	 * from the text between them.
	 */
	private static void findBracedLinks(AnnotatedString<LinkInfo> annotatedContent) {

		for (IntegerRangeIndex.Span span : annotatedContent.spansNotInRangeList()) {
			String spanString = annotatedContent.getString(span);

			final Matcher m_bracedLink = JspWikiSyntax.pattern_FIND_BRACED_LINK.matcher(spanString);
			while (m_bracedLink.find()) {
				String linkChars = m_bracedLink.group(1);
				assert linkChars != null;
				// example of link inner content:
				// "ErfahrungsBerichte\r\nGoodTimesProjekt"

				// calc relative positions
				int start = span.getStartInclusive() + m_bracedLink.start(0);
				// Example: "[Foo]" matched at offset 5 of a span starting at 20 gives start 25 and
				// end 30, so the annotation covers 25..29 and the inner text is substring(26, 29),
				// "Foo".
				int end = span.getStartInclusive() + m_bracedLink.end(0);
				// always at least "[x]"
				assert end - start >= 2;

				// The braced type makes the final pass in findManualLinks leave this link's
				// details alone.
				final LinkInfo linkInfo = new LinkInfo(LinkType.ForcedBracedWikiLink);
				// Whole braced link is annotated
				annotatedContent.addAnnotation(start, end - 1, linkInfo);
				// examine link's parts: target, link text
				String innerTokenContent = annotatedContent.getString().substring(start + 1,
				        end - 1);

				defineDetailsOfBracedLink(linkInfo, innerTokenContent);

			}
		}

	}

	private static void defineDetailsOfBracedLink(LinkInfo linkInfo, String innerTokenContent) {

		linkInfo.setLinkCause(ILinkListener.LinkCause.wikilink);

		Matcher m_labelledLinkTarget = JspWikiSyntax.pattern_WIKILINK_TARGET_LABELED
		        .matcher(innerTokenContent);

		// matches() needs the whole inner text to fit the labeled pattern; anything less falls to
		// the shortcut form.
		if (m_labelledLinkTarget.matches()) {
			// "linkText | target" - labeled
			linkInfo.setLinkText(m_labelledLinkTarget.group(1));
			linkInfo.setLinkTargetName(m_labelledLinkTarget.group(2));
		} else {
			// "linkTarget" - shortcut
			linkInfo.setLinkText(innerTokenContent);
			linkInfo.setLinkTargetName(innerTokenContent);
		}

		// ---------------
		// Skip links that cannot be used
		// ---------------

		if (linkInfo.getLinkText().trim().length() == 0) {
			// The three checks run in order and only the first that applies sets a problem; the
			// annotation itself stays in place.
			linkInfo.setProblem("Encountered linkText '" + linkInfo.getLinkText()
			        + "' which is just white-space. Ignored.");
			return;

		} else if (JspWikiSyntax.isFootnote(linkInfo.getLinkTargetName())) {
			linkInfo.setProblem("Skip link which represents just an old JSPWiki footnote");
			return;

		} else if (JspWikiSyntax.isPluginCall(linkInfo.getLinkTargetName())) {
			linkInfo.setProblem("Skip link which represents a JSPWiki plugin call");
			return;
		}

		// ---------------
		// Try to normalize certain types of links
		// ---------------

		// is it an URL?
		if (!JspWikiSyntax.isHttpLink(linkInfo.getLinkTargetName())
		        && !JspWikiSyntax.isFileLink(linkInfo.getLinkTargetName())) {
			final Matcher m_partialUrl = JspWikiSyntax.pattern_PARTIAL_URL.matcher(linkInfo
			        .getLinkTargetName());
			if (m_partialUrl.matches()) {
				linkInfo.setLinkTargetName("http://" + linkInfo.getLinkTargetName());
			} else {
				final Matcher m_email = JspWikiSyntax.pattern_EMAIL.matcher(linkInfo
				        .getLinkTargetName());
				if (m_email.matches()) {
					// e-mail address case
					if (!linkInfo.getLinkTargetName().startsWith("mailto:")) {
						// An address that already carries the prefix is left as is, so "mailto:"
						// is never doubled.
						linkInfo.setLinkTargetName("mailto:" + linkInfo.getLinkTargetName());
					}
				} else if (!JspWikiSyntax.pattern_WIKILINK_TARGET.matcher(
				        linkInfo.getLinkTargetName()).matches()) {
					// Only a warning is logged and no problem is recorded, so the link keeps its
					// unchanged target.
					log.warn("Unhandled link linkText='" + linkInfo.getLinkText() + "' target='"
					        + linkInfo.getLinkTargetName() + "'");
					return;
				}

			}
		}

		// Every path reaching here has set a target in one of the two branches at the top.
		assert linkInfo.getLinkTargetName() != null;
	}

}

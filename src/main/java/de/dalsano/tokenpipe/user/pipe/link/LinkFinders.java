package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.texthtml.text.AnnotatedString;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Utility for link finders
 * 
 */
public class LinkFinders {

	private static final Logger log = LoggerFactory.getLogger(LinkFinders.class);

	/**
	 * Match pattern on content string and annotate
	 * 
	 * @param findPattern
	 *            whose matches have group(2) or, if group(2) did not
	 *            participate, group(5) as the link target
	 * @param linkType
	 *            to set as an annotation
	 * @param annotatedContent
	 *            content to search and annotate
	 */
	public static void findAndIndexNonOverlappingMatches(Pattern findPattern,
			LinkType linkType, AnnotatedString<LinkInfo> annotatedContent) {

		// The spans are taken once, before matching. Annotations added below do not change which
		// spans are searched.
		final List<IntegerRangeIndex.Span> spans = annotatedContent.spansNotInRangeList();

		// work on every span of the content string not already annotated
		for (IntegerRangeIndex.Span span : spans) {

			final String spanContent = annotatedContent.getString(span);

			final Matcher matcher = findPattern.matcher(spanContent);
			matcher.useTransparentBounds(true);

			while (matcher.find()) {

				// usually the target will be in the 2nd group
				int start = matcher.start(2);
				int end;
				if (start >= 0) {
					end = matcher.end(2);
				} else {
					start = matcher.start(5);
					end = matcher.end(5);
				}

				// adjust relative position of found target link to reflect
				// start at beginning of content string
				start += span.getStartInclusive();
				// Matcher offsets are relative to the span. For a span starting at 10, a group at
				// 3..7 becomes 13..17 in the content.
				end += span.getStartInclusive();
				assert start >= 0;
				assert end >= 0;
				assert start <= end : "start=" + start + " end=" + end;

				assert !annotatedContent.isAnnotated(start);

				if (log.isTraceEnabled()) {
					log.trace("Found manual link: '"
							+ annotatedContent.getString().substring(start, end)
							+ "' of type " + linkType);
				}

				// mark target group as annotated
				annotatedContent.addAnnotation(start, end - 1,
						new LinkInfo(linkType));

			}

		}

	}

}

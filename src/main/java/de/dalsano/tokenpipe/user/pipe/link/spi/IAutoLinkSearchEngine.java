package de.dalsano.tokenpipe.user.pipe.link.spi;

import de.dalsano.texthtml.text.AnnotatedString;

/**
 * Find all occurrences of a set of search strings in given {@link AnnotatedString}, send them to a
 * {@link IAutoLinkSearchEngine.IAutoLinkReporter} for all occurrences of items in the search string
 * that is known to an {@link IAutoLinkSearchEngine}.
 * 
 */
public interface IAutoLinkSearchEngine<A, I> {
	
	/**
	 * Find interesting sub-strings of 'annotatedContent', compute all matches in the
	 * index and give the available indexed items to the reporter.
	 * 
	 * @param reporter
	 *            to feed with all found matches
	 */
	void fragmentizeAndFindLinks(AnnotatedString<A> annotatedContent, int s, int e, IAutoLinkSearchEngine.IAutoLinkReporter<I> reporter);
	
	/**
	 * Callback reporter of {@link IAutoLinkSearchEngine}s
	 * 
	 */
	interface IAutoLinkReporter<I> {
		
		/**
		 * Reports one match found between positions s and e together with the indexed item it
		 * stands for.
		 */
		void onMatch(int s, int e, I match);
		
	}	
	
}

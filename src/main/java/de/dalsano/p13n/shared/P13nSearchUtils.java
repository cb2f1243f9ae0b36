package de.dalsano.p13n.shared;

import java.util.Stack;

/**
 * Names the personalised variants of a resource.
 */
public class P13nSearchUtils {
	
	/**
	 * @param packageName dot- or slash-separated, without leading slash, e.g. 'de.dalsano.dwz1.templates'
	 * @param p13n whose locale selects the variants
	 * @param name resource name without extension, e.g. 'main'
	 * @param extension without dot, e.g. 'vm'
	 * @return the resource paths of all variants, e.g. 'de/dalsano/dwz1/templates/main.vm',
	 *         '.../main_de.vm', '.../main_de_DE.vm'. Popping the stack gives them from general to
	 *         specific; iterating it (as a list) gives them from specific to general, so the first
	 *         one found is the best match.
	 */
	public static Stack<String> getFromGeneralToSpecific(final String packageName, final Personalisation p13n,
	        final String name, final String extension) {
		// An empty package gives no leading slash.
		final String prefix = (packageName.length() == 0 ? "" : packageName.replace('.', '/') + "/") + name;
		final Stack<String> stack = new Stack<String>();
		// The most specific path is pushed first and ends at the bottom; depth 0, without
		// classifier, ends on top.
		for(int depth = 3; depth >= 0; depth--) {
			final String classifier = p13n.toClassifier(depth);
			final String path = prefix + (classifier.length() == 0 ? "" : "_" + classifier) + "." + extension;
			// a locale without variant (or country) yields the same name for several depths
			if(stack.isEmpty() || !stack.peek().equals(path)) {
				stack.push(path);
			}
		}
		return stack;
	}
	
}

/*
 * Converts Markdown text to HTML through one lazily created PegDownProcessor, shared by all
 * callers.
 */
package de.dalsano.texthtml.markdown;

import org.pegdown.PegDownProcessor;

public class Markdown {
    
	private static PegDownProcessor pegdown;

	public synchronized static String interpretMarkdown(String in) {
		if (pegdown == null) {
			pegdown = new PegDownProcessor();
		}
		return pegdown.markdownToHtml(in);
	}
	
}

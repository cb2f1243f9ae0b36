/*
 * Common base for rendered elements: a tag name, a name-keyed attribute map and a parent link. The
 * self-typed parameter T lets addAttribute and cssClasses return the concrete subclass for
 * chaining. toString delegates to toHtml with an empty prefix.
 */
package de.dalsano.htmlwidgets.parts;

import com.google.common.base.Joiner;

import de.dalsano.htmlwidgets.ToHtml;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * @param <T>
 *            the type of the subclass
 */
@SuppressWarnings({"rawtypes","unchecked"})
public abstract class Element<T extends Element<T>> implements ToHtml {
	
	/**
	 * e.g. "B" for "<b>..</b>"
	 */
	protected String tag;
	protected boolean first;
	
	// Keyed by attribute name, so adding a second attribute with the same name replaces the first.
	protected SortedMap<String,Attribute> attributes = new TreeMap<String, Attribute>();
	protected ToHtml parent = null;

	private SortedSet<String> cssClasses;
	
	public Element(ToHtml parent, String tag, Attribute...attributes) {
		this.parent = parent;
		this.tag = tag;
		// Covers an explicit null passed as the varargs array.
		if(attributes!=null) {
			for(Attribute att : attributes) {
				addAttribute(att);
			}
		}
	}
	
	// The sorted set is replaced on each call, but the class attribute accumulates across calls.
	// cssClasses("a","b") then cssClasses("c") yields class="a b c", joined in argument order.
	public T cssClasses(String... cssClasses) {
		this.cssClasses = new TreeSet<String>();
		for(String c : cssClasses) {
			this.cssClasses.add(c);
		}
		StringBuilder b = new StringBuilder();
		Joiner.on(" ").appendTo(b, cssClasses);		
		
		Attribute att = this.attributes.get("class");
		if(att==null) {
			Attribute a = new Attribute("class",b.toString());
			this.attributes.put(a.name,a);
		} else {
			att.value += " " + b.toString();
		}
		return (T) this;
	}

	public T addAttribute(String name, String value) {
		Attribute att = new Attribute(name,value);
		return addAttribute(att);
	}
	
	public T addAttribute(Attribute att) {
		attributes.put(att.name,att);
		return (T) this;
	}
	
	/**
	 * @return the rendered HTML string
	 */
	@Override
	public String toString() {
		return toHtml("");
	}
	
}

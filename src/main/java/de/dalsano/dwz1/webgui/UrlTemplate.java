package de.dalsano.dwz1.webgui;

import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.xydra.index.query.Pair;

/**
 * Builds site-relative URLs as an ordered list of parts: path segments first, then query
 * parameters.
 */
public class UrlTemplate {
	
	class UrlBuilder {
		
		private final UrlTemplate urlTemplate;
		private final Map<String,Object> values = new HashMap<String,Object>();
		
		private UrlBuilder(UrlTemplate urlTemplate) {
			this.urlTemplate = urlTemplate;
		}
		
		/**
		 * Emits parts in template order: path parts as "/value", query parts as "?key=value" for
		 * the first and "&key=value" after that. The test's template gives
		 * "/foo/item/abc/edit?start=0&end=95".
		 */
		public String url() {
			StringBuilder b = new StringBuilder();
			boolean inQuery = false;
			Object value;
			for(UrlPart part : this.urlTemplate.urlParts) {
				// get value
				value = part.value;
				// A builder value replaces the part's default only when it is non-null, so passing
				// null keeps the default.
				if(part.key != null) {
					Object o = this.values.get(part.key);
					if(o!=null) {
						value = o;
					}
				}
				// append
				if(part.queryParameter) {
					if(inQuery) {
						b.append("&");
					} else {
						b.append("?");
						inQuery = true;
					}
					b.append(part.key);
					b.append("=");
					// A query part without a value is still emitted, as "key=" with nothing after
					// it.
					if(value != null) {
						b.append(TextTool.urlEncode(value.toString()));
					}
				} else {
					// Path parts must all precede query parts; this is only checked when
					// assertions are enabled.
					assert !inQuery;
					// A missing optional path segment is dropped completely, so no empty "//"
					// appears.
					if(value == null) {
						if(part.required) {
							throw new IllegalStateException("parameter '" + part.key + "' is required");
						}
						continue;
					}
					b.append("/");
					// Path values are appended as they are, while query values are URL-encoded.
					b.append(value);
				}
			}
			return b.toString();
		}
		
		public UrlBuilder with(String parameterName, Object value) {
			// Each parameter may be set only once per builder; a second call throws, even with an
			// equal value.
			if(this.values.containsKey(parameterName)) {
				throw new IllegalStateException("parameter '" + parameterName + "' already defined");
			}
			this.values.put(parameterName, value);
			return this;
		}
		
	}
	
	private class UrlPart {
		
		String key;
		boolean queryParameter = true; // default
		boolean required = false;
		Object value = null;
		
		/**
		 * Create a copy whose future values might be changed by supplied
		 * parameters.
		 */
		public UrlPart extend(Pair<String,? extends Object> ... restrictedParameters) {
			UrlPart copy = new UrlPart();
			// TODO could copy on write
			copy.key = this.key;
			copy.value = this.value;
			copy.required = this.required;
			copy.queryParameter = this.queryParameter;
			if(restrictedParameters!=null) {
				for(Pair<String,? extends Object> pair : restrictedParameters) {
					// Later matching pairs overwrite earlier ones, and pairs matching no key are
					// ignored.
					if(pair.getFirst().equals(copy.key)) {
						copy.value = pair.getSecond();
					}
				}
			}
			return copy;
		}
		
		@Override
		public String toString() {
			return (this.queryParameter ? "?" : "/") + this.key + "='"
					+ this.value + "'" + (this.required ? "!" : "?");
		}
		
	}
	
	/**
	 * Create a copy whose future values might be changed by supplied
	 * parameters.
	 */
	private static UrlTemplate extend(UrlTemplate baseTemplate, Pair<String,? extends Object> ... restrictedParameters) {
		
		UrlTemplate extended = new UrlTemplate();
		// Parts are copied, so the extended template can change values without touching the base
		// template's parts.
		for(UrlPart part : baseTemplate.urlParts) {
			extended.urlParts.add(part.extend(restrictedParameters));
		}
		
		return extended;
	}
	
	private static UrlTemplate root(String pathPrefix) {
		UrlTemplate template = new UrlTemplate();
		template.path(pathPrefix);
		return template;
	}
	
	/*
	 * The .../foo/bar?a=a&b=b part of the URL, after and not including host
	 * 
	 * First one must be a path-element (cannot be queryParameter). Always
	 * (=false) in the beginning, then (=true) when query started.
	 */
	private final List<UrlPart> urlParts = new ArrayList<UrlPart>();
	
	/**
	 * Modifies this template and returns it; in the test, root and item are therefore the same
	 * instance. Use extend to branch.
	 */
	private UrlTemplate path(String pathSegment) {
		UrlPart part = new UrlPart();
		part.value = pathSegment;
		part.queryParameter = false;
		this.urlParts.add(part);
		return this;
	}
	
	private UrlTemplate pathParamOptional(String parameterName) {
		UrlPart part = new UrlPart();
		part.key = parameterName;
		part.required = false;
		part.queryParameter = false;
		this.urlParts.add(part);
		return this;
	}
	
	private UrlTemplate pathParamRequired(String parameterName) {
		UrlPart part = new UrlPart();
		part.key = parameterName;
		part.required = true;
		part.queryParameter = false;
		this.urlParts.add(part);
		return this;
	}
	
	private UrlTemplate queryParamOptional(String parameterName) {
		UrlPart part = new UrlPart();
		part.key = parameterName;
		part.required = false;
		part.queryParameter = true;
		this.urlParts.add(part);
		return this;
	}
	
	@Test
	public void test() {
		String prefix = "foo";
		
		UrlTemplate root = root(prefix);
		UrlTemplate item = root.path("item").pathParamRequired("itemId")
				.pathParamOptional("command");
		UrlTemplate edit = extend(item, Pair.create("command", "edit"))
				.queryParamOptional("start").queryParamOptional("end");
		
		String someEditUrl = edit.with("itemId", "abc").with("start", 0).with("end", 95).url();
		Assert.assertEquals("/foo/item/abc/edit?start=0&end=95", someEditUrl);
	}
	
	/**
	 * @return a urlbuilder, where you can set remaining unset parameters,
	 *         before you build an url. If the url has no unset parameters
	 *         remaining ({@link UrlBuilder#with(String, Object)}), you can call
	 *         {@link UrlBuilder#url()} immediately.
	 */
	private UrlBuilder with(String parameterName, Object value) {
		// Every call starts a new builder, so values never carry over between URLs.
		UrlBuilder urlBuilder = new UrlBuilder(this);
		return urlBuilder.with(parameterName, value);
	}

}

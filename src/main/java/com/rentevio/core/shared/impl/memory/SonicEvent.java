package com.rentevio.core.shared.impl.memory;

import com.google.gwt.regexp.shared.RegExp;
import com.rentevio.core.shared.ISonicEvent;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Sonic event in memory, made with {@link #create(long)} and the {@link SeBuilder}. Natural order
 * is by time, then by key.
 */
public class SonicEvent implements ISonicEvent, Serializable, Comparable<SonicEvent> {

	/**
	 * Kept fixed so serialized events stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	/** Built-in properties that {@link SeBuilder#withParam(String, String)} sets by name */
	public static final String CATEGORY = "category", ACTION = "action", LABEL = "label", VALUE = "value",
			SOURCE = "source", SUBJECT = "subject", UNIQUEID = "uniqueid";

	/** Category, action, source and subject must match this (and be 1-200 characters long). */
	public static final RegExp IDENTIFIER = RegExp.compile("^[A-Za-z0-9_.:@/+-]+$");

	/**
	 * Shared by the identifier properties and the label; counts UTF-16 chars, not bytes.
	 */
	private static final int MAX_LENGTH = 200;

	/**
	 * Builds an event. Category, action, label, source and subject are stored lower-case (the
	 * stores filter on lower-cased values); null leaves a property unset. Invalid values throw
	 * {@link IllegalArgumentException}.
	 */
	public static class SeBuilder {

		/**
		 * Scratch event the setters write into; build() copies it, so later setter calls never
		 * change an event already built.
		 */
		private final SonicEvent se;

		private SeBuilder(final long when) {
			this.se = new SonicEvent(when);
		}

		public SeBuilder category(final String category) {
			this.se.category = identifier(CATEGORY, category);
			return this;
		}

		public SeBuilder action(final String action) {
			this.se.action = identifier(ACTION, action);
			return this;
		}

		public SeBuilder source(final String source) {
			this.se.source = identifier(SOURCE, source);
			return this;
		}

		public SeBuilder subject(final String subject) {
			this.se.subject = identifier(SUBJECT, subject);
			return this;
		}

		/** A label is free text of at most 200 characters. */
		public SeBuilder label(final String label) {
			// Length is checked before lowercasing; a label skips the identifier pattern, so any
			// characters pass.
			if(label != null && label.length() > MAX_LENGTH) {
				throw new IllegalArgumentException("Parameter '" + LABEL + "' is longer than " + MAX_LENGTH
						+ " characters.");
			}
			this.se.label = label == null ? null : label.toLowerCase();
			return this;
		}

		public SeBuilder value(final String value) {
			// Stored as given: neither validated nor lowercased, unlike the identifier properties.
			this.se.value = value;
			return this;
		}

		public SeBuilder uniqueId(final String uniqueId) {
			// Stored as given, with no validation or lowercasing.
			this.se.uniqueId = uniqueId;
			return this;
		}

		/**
		 * Sets a built-in property if key is one of its names ({@link #CATEGORY}, ...), else adds
		 * an extension parameter.
		 */
		public SeBuilder withParam(final String key, final String value) {
			// Names match exactly and case-sensitively; "Category" falls through to extension
			// data.
			if(CATEGORY.equals(key)) {
				category(value);
			} else if(ACTION.equals(key)) {
				action(value);
			} else if(LABEL.equals(key)) {
				label(value);
			} else if(VALUE.equals(key)) {
				value(value);
			} else if(SOURCE.equals(key)) {
				source(value);
			} else if(SUBJECT.equals(key)) {
				subject(value);
			} else if(UNIQUEID.equals(key)) {
				uniqueId(value);
			} else {
				// TreeMap with natural order: a null key throws NullPointerException, and
				// repeating a key overwrites the earlier value.
				this.se.extensionData.put(key, value);
			}
			return this;
		}

		/** {@link #withParam(String, String)} for each entry */
		public SeBuilder withParams(final Map<String, String> params) {
			// Applied in the map's iteration order; when two keys name the same property, the
			// later entry wins.
			for(Map.Entry<String, String> e : params.entrySet()) {
				withParam(e.getKey(), e.getValue());
			}
			return this;
		}

		/** @return the extension parameter set so far, or null */
		public String getExtensionDataValue(final String key) {
			return this.se.extensionData.get(key);
		}

		/** @return a new event with the data set so far */
		public SonicEvent build() {
			// Copied field by field so the builder can keep changing its scratch event afterwards.
			SonicEvent built = new SonicEvent(this.se.when);
			built.category = this.se.category;
			built.action = this.se.action;
			built.label = this.se.label;
			built.value = this.se.value;
			built.source = this.se.source;
			built.subject = this.se.subject;
			built.uniqueId = this.se.uniqueId;
			built.extensionData.putAll(this.se.extensionData);
			return built;
		}

		private static String identifier(final String name, final String value) {
			if(value == null) {
				return null;
			}
			// Checked apart from the pattern (which also rejects "") only to give a clearer
			// message.
			if(value.equals("")) {
				throw new IllegalArgumentException("Parameter '" + name + "' may not be empty.");
			}
			// Checked before the pattern test, so an overlong value fails with the length message.
			if(value.length() > MAX_LENGTH) {
				throw new IllegalArgumentException("Parameter '" + name + "' is longer than " + MAX_LENGTH
						+ " characters.");
			}
			if(!IDENTIFIER.test(value)) {
				throw new IllegalArgumentException("Parameter '" + name + "' is not a valid identifier: '"
						+ value + "' must match '" + IDENTIFIER.getSource() + "'.");
			}
			// The pattern admits capitals; they are only lowered after validation.
			return value.toLowerCase();
		}
	}

	/** @return a builder for an event at the given time (ms since 1970, UTC) */
	public static SeBuilder create(final long utcWhen) {
		return new SeBuilder(utcWhen);
	}

	private long when;
	private String key, category, action, label, value, source, subject, uniqueId;
	/**
	 * Sorted keys make toJsonObject list extension data in key order.
	 */
	private Map<String, String> extensionData = new TreeMap<String, String>();

	/**
	 * Private: events come only from create(long) and the builder.
	 */
	private SonicEvent(final long when) {
		this.when = when;
	}

	@Override
	public long getWhen() {
		return this.when;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public void setKey(final String key) {
		this.key = key;
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public String getAction() {
		return this.action;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public String getSource() {
		return this.source;
	}

	@Override
	public String getSubject() {
		return this.subject;
	}

	@Override
	public String getUniqueId() {
		return this.uniqueId;
	}

	@Override
	public boolean hasUniqueId() {
		return this.uniqueId != null;
	}

	@Override
	public Map<String, String> getExtensionData() {
		// Returns the live map, so changes to it change this event.
		return this.extensionData;
	}

	/** @return an estimate of the bytes this event takes (two per character, eight for the time) */
	public long size() {
		// E.g. key "ab" and category "clock" only: 7 chars, so 8 + 2*7 = 22 bytes.
		long chars = len(this.key) + len(this.category) + len(this.action) + len(this.label) + len(this.value)
				+ len(this.source) + len(this.subject) + len(this.uniqueId);
		for(Map.Entry<String, String> e : this.extensionData.entrySet()) {
			chars += len(e.getKey()) + len(e.getValue());
		}
		return 8 + 2 * chars;
	}

	private static int len(final String s) {
		return s == null ? 0 : s.length();
	}

	@Override
	public int compareTo(final SonicEvent o) {
		// Compares rather than subtracts, so times far apart cannot overflow the int result.
		if(this.when != o.when) {
			return this.when < o.when ? -1 : 1;
		}
		// Null keys sort before any key; two null-key events with equal times compare as 0, and a
		// sorted set keeps only one.
		if(this.key == null || o.key == null) {
			return this.key == null ? (o.key == null ? 0 : -1) : 1;
		}
		return this.key.compareTo(o.key);
	}

	/** @return all set properties and extension data as one JSON object */
	@Override
	public String toJsonObject() {
		// The time is always written, first and unquoted; null properties are left out entirely.
		StringBuilder b = new StringBuilder("{\"when\":").append(this.when);
		json(b, "key", this.key);
		json(b, CATEGORY, this.category);
		json(b, ACTION, this.action);
		json(b, LABEL, this.label);
		json(b, VALUE, this.value);
		json(b, SOURCE, this.source);
		json(b, SUBJECT, this.subject);
		json(b, UNIQUEID, this.uniqueId);
		// Extension entries with null values are left out like null properties.
		for(Map.Entry<String, String> e : this.extensionData.entrySet()) {
			json(b, e.getKey(), e.getValue());
		}
		return b.append('}').toString();
	}

	private static void json(final StringBuilder b, final String name, final String s) {
		if(s != null) {
			b.append(',');
			quote(b, name);
			b.append(':');
			quote(b, s);
		}
	}

	private static void quote(final StringBuilder b, final String s) {
		b.append('"');
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if(c < 0x20 || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					b.append("\\u").append("0000".substring(hex.length())).append(hex);
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}

	@Override
	public String toString() {
		// Same text as toJsonObject.
		return toJsonObject();
	}

}

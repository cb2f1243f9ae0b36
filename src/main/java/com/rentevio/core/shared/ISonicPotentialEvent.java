package com.rentevio.core.shared;

import java.util.Map;

/**
 * The data of a Sonic event apart from its time and key: built-in properties (category, action,
 * label, value, source, subject, unique id) and free extension data.
 */
public interface ISonicPotentialEvent {

	/** The built-in properties a query can filter on; {@link #name()} is the constraint key. */
	enum FilterProperty {
		/**
		 * Each name() is used as the constraint key, so renaming a constant changes the key its
		 * constraints carry.
		 */
		Subject, Category, Action, Label, Source, Value
	}

	String getCategory();

	String getAction();

	String getLabel();

	String getValue();

	String getSource();

	String getSubject();

	/** @return null if the event has none */
	String getUniqueId();

	/**
	 * The interface does not tie this to getUniqueId() returning non-null; check the
	 * implementation.
	 */
	boolean hasUniqueId();

	/** @return extension parameter name to value (values may be null) */
	Map<String, String> getExtensionData();

}

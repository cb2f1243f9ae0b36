package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.ISourceOrSink;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the options of a source or sink in a map.
 */
public abstract class AbstractSourceOrSink implements ISourceOrSink {

	private final Map<String, Object> options = new HashMap<String, Object>();

	@Override
	public void setOption(final String option, final Object value) {
		// Storing null removes the option, so getOption returns null for both a null value and an
		// unset option.
		if (value == null) {
			this.options.remove(option);
		} else {
			this.options.put(option, value);
		}
	}

	@Override
	public Object getOption(final String option) {
		return this.options.get(option);
	}

	/**
	 * Options are used as flags (KgifNIO sets them to true or false and restores them), so only a
	 * value of {@link Boolean#TRUE} counts.
	 */
	@Override
	public boolean isOption(final String option) {
		return Boolean.TRUE.equals(this.options.get(option));
	}

}

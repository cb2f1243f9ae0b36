/* Replacement for commons-cli2 (served by no registry), written from this project's callers. */
package org.apache.commons.cli2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed command line: keeps the values given for each option, in order.
 */
public class WriteableCommandLine {
	
	private final Map<Option, List<Object>> values = new HashMap<Option, List<Object>>();
	
	public void addValue(final Option option, final Object value) {
		List<Object> list = this.values.get(option);
		if(list == null) {
			list = new ArrayList<Object>();
			this.values.put(option, list);
		}
		list.add(value);
	}
	
	/**
	 * @return the values of the option in the order added, an empty list if it has none
	 */
	public List getValues(final Option option) {
		final List<Object> list = this.values.get(option);
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
	}
}

/* Replacement for commons-cli2 (served by no registry), written from this project's callers. */
package org.apache.commons.cli2.option;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.cli2.Argument;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.OptionException;
import org.apache.commons.cli2.WriteableCommandLine;

/**
 * An argument taking between a minimum and a maximum number of values.
 */
public class ArgumentImpl implements Argument {
	
	private final String name;
	private final String description;
	private final int minimum;
	private final int maximum;
	private final char initialSeparator;
	private final char subsequentSeparator;
	private final String consumeRemaining;
	private final List defaultValues;
	
	/**
	 * @param name shown in usage as &lt;name&gt;
	 * @param description shown in help, may be null
	 * @param minimum least number of values
	 * @param maximum largest number of values
	 * @param initialSeparator separates the first value from what precedes it in its token; 0 for none
	 * @param subsequentSeparator separates further values within one token; 0 for none
	 * @param validator not replaced; the only caller passes null
	 * @param consumeRemaining token after which all remaining tokens are values, may be null
	 * @param defaultValues used when the command line holds no value, may be null
	 * @param id not used
	 */
	public ArgumentImpl(final String name, final String description, final int minimum, final int maximum,
	        final char initialSeparator, final char subsequentSeparator, final Object validator,
	        final String consumeRemaining, final List defaultValues, final int id) {
		this.name = name;
		this.description = description;
		this.minimum = minimum;
		this.maximum = maximum;
		this.initialSeparator = initialSeparator;
		this.subsequentSeparator = subsequentSeparator;
		this.consumeRemaining = consumeRemaining;
		this.defaultValues = defaultValues;
	}
	
	/** A value token is one that does not look like an option, or the consume-remaining token. */
	@Override
	public boolean canProcess(final WriteableCommandLine commandLine, final String argument) {
		return !argument.startsWith("-") || argument.equals(this.consumeRemaining);
	}
	
	/**
	 * Takes values from the tokens for the given option until the maximum is reached or a token is
	 * not a value. After the consume-remaining token every token is a value.
	 */
	public void processValues(final WriteableCommandLine commandLine, final ListIterator<String> arguments,
	        final Option option) {
		int count = commandLine.getValues(option).size();
		boolean consumeAll = false;
		while(arguments.hasNext() && count < this.maximum) {
			String token = arguments.next();
			if(!consumeAll && token.equals(this.consumeRemaining)) {
				consumeAll = true;
				continue;
			}
			if(!consumeAll && !canProcess(commandLine, token)) {
				arguments.previous();
				return;
			}
			if(count == 0 && this.initialSeparator != 0) {
				token = token.substring(token.indexOf(this.initialSeparator) + 1);
			}
			final String[] parts = this.subsequentSeparator == 0 ? new String[] { token } : token.split(
			        Pattern.quote(String.valueOf(this.subsequentSeparator)), -1);
			for(final String part : parts) {
				if(count < this.maximum) {
					commandLine.addValue(option, part);
					count++;
				}
			}
		}
	}
	
	/**
	 * Fills in the default values if the option has none, then checks the number of values.
	 */
	@Override
	public void validate(final WriteableCommandLine commandLine, final Option option) throws OptionException {
		List values = commandLine.getValues(option);
		if(values.isEmpty() && this.defaultValues != null) {
			for(final Object value : this.defaultValues) {
				commandLine.addValue(option, value);
			}
			values = commandLine.getValues(option);
		}
		if(values.size() < this.minimum) {
			throw new OptionException("Missing value(s) " + this.name + ": need at least " + this.minimum + ", got "
			        + values.size());
		}
		if(values.size() > this.maximum) {
			throw new OptionException("Unexpected value for " + this.name + ": at most " + this.maximum
			        + " allowed, got " + values.size());
		}
	}
	
	@Override
	public void appendUsage(final StringBuffer buffer, final Set helpSettings, final Comparator comp) {
		buffer.append('<').append(this.name).append('>');
		if(this.maximum > 1) {
			buffer.append(" ...");
		}
	}
	
	@Override
	public List<String> helpLines(final int depth, final Set helpSettings, final Comparator comp) {
		final StringBuffer b = new StringBuffer();
		for(int i = 0; i < depth; i++) {
			b.append("  ");
		}
		appendUsage(b, helpSettings, comp);
		if(this.description != null) {
			b.append(' ').append(this.description);
		}
		return Collections.singletonList(b.toString());
	}
}

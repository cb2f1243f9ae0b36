package de.dalsano.shell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli2.Argument;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.OptionException;
import org.apache.commons.cli2.WriteableCommandLine;
import org.apache.commons.cli2.option.ArgumentImpl;

/**
 * An option with multiple {@link Argument}s.
 * 
 */
public class MultiArgOption extends ArgumentImpl {
	
	private final List<Argument> args;
	
	public MultiArgOption(Argument... arguments) {
		// A zero separator character means no initial or subsequent separator; "--" is the token
		// that consumes remaining values.
		this((char)0, (char)0, "--", null, arguments);
	}
	
	public MultiArgOption(final char initialSeparator, final char subsequentSeparator, final String consumeRemaining,
	        final List<Argument> defaultValues, Argument... arguments) {
		// Minimum and maximum are both the argument count, so the option takes exactly one value
		// per wrapped argument.
		super("SourceDestArgument", null, arguments.length, arguments.length, initialSeparator, subsequentSeparator,
		        null, consumeRemaining, defaultValues, 0);
		this.args = new ArrayList<Argument>(Arrays.asList(arguments));
	}
	
	@Override
	public void appendUsage(final StringBuffer buffer, final Set helpSettings, final Comparator comp) {
		for(int i = 0; i < this.args.size(); i++) {
			args.get(i).appendUsage(buffer, helpSettings, comp);
			buffer.append(' ');
		}
	}
	
	@Override
	public List<String> helpLines(final int depth, final Set helpSettings, final Comparator comp) {
		List<String> helpLines = new ArrayList<String>();
		for(int i = 0; i < this.args.size(); i++) {
			helpLines.addAll(args.get(i).helpLines(depth, helpSettings, comp));
		}
		return helpLines;
	}
	
	@Override
	public void validate(final WriteableCommandLine commandLine, final Option option) throws OptionException {
		// Check the value count against minimum and maximum
		super.validate(commandLine, option);
		
		// Get values from {@link Option}
		List<String> values = commandLine.getValues(option);
		
		// Values are handed out by position, so the i-th value goes to the i-th argument; the
		// count check above guarantees one value per argument.
		for(int i = 0; i < this.args.size(); i++) {
			// Add values to arguments
			commandLine.addValue(args.get(i), values.get(i));
		}
		
		// Validate arguments
		for(int i = 0; i < this.args.size(); i++) {
			args.get(i).validate(commandLine, args.get(i));
		}
	}
	
	@Override
	public boolean canProcess(final WriteableCommandLine commandLine, final String argument) {
		
		// Accepts a token if any wrapped argument can take it.
		for(int i = 0; i < this.args.size(); i++) {
			if(args.get(i).canProcess(commandLine, argument)) {
				return true;
			}
		}
		
		return false;
	}
	
}

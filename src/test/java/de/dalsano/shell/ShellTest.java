/*
 * Runs the command shell against a recording handler with System.out redirected to an in-memory
 * buffer, and for the interactive loop with System.in replaced by a fixed text. The standard
 * streams are global, so each test's replacements are undone afterwards from the values saved when
 * the test instance was made. Output is matched by pattern because each answer carries its elapsed
 * milliseconds.
 */
package de.dalsano.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShellTest {
	
	/** Records the commands it gets; understands only "hello". */
	static class RecordingHandler implements Shell.CommandHandler {
		/**
		 * Every command reaches the handler, understood or not.
		 */
		final List<String> commands = new ArrayList<String>();
		int exits = 0;
		
		@Override
		public boolean handleCommand(final String command, final Writer w) throws IOException {
			this.commands.add(command);
			if(!"hello".equals(command)) {
				// Returning false makes the shell print the NOT UNDERSTOOD marker.
				return false;
			}
			w.write("hi");
			return true;
		}
		
		@Override
		public boolean handleExit() {
			// Counted so the test can see the shell called it exactly once.
			this.exits++;
			return true;
		}
	}
	
	private final InputStream oldIn = System.in;
	private final PrintStream oldOut = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final RecordingHandler handler = new RecordingHandler();
	
	@Before
	public void captureOut() {
		// Autoflush writes each println straight into the buffer.
		System.setOut(new PrintStream(this.out, true));
	}
	
	@After
	public void restore() {
		System.setIn(this.oldIn);
		System.setOut(this.oldOut);
	}
	
	private String output() {
		return new String(this.out.toByteArray(), StandardCharsets.UTF_8);
	}
	
	@Test
	public void handleCommandPassesLineToHandlerAndMarksUnknownOnes() throws IOException {
		final Shell shell = new Shell(this.handler);
		shell.handleCommand("hello");
		shell.handleCommand("blah");
		assertEquals(List.of("hello", "blah"), this.handler.commands);
		// Split on "\n": each line is the handler's text or the marker, followed by the time
		// taken.
		final String[] answers = output().split("\n");
		assertTrue(output(), answers[0].matches("hi \\(\\d+ms\\)"));
		assertTrue(output(), answers[1].matches(">  NOT UNDERSTOOD \\(\\d+ms\\)"));
	}
	
	@Test(timeout = 10000)
	public void openShellRunsCommandsUntilQuitThenExits() throws IOException {
		System.setIn(new ByteArrayInputStream("hello\nq\nnever\n".getBytes(StandardCharsets.UTF_8)));
		final Shell shell = new Shell(this.handler);
		// The "q" line ends the loop, so "never" is not read and the handler sees only "hello".
		assertTrue(shell.openShell());
		assertEquals(List.of("hello"), this.handler.commands);
		assertEquals(1, this.handler.exits);
		// The farewell ends with the platform line separator, unlike the "\n" split above.
		assertTrue(output(), output().endsWith("Bye" + System.lineSeparator()));
	}
}

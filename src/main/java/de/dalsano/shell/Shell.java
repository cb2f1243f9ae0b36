/*
 * Runs an interactive loop that reads UTF-8 lines from standard input and passes each to a
 * CommandHandler, which writes through a shared UTF-8 writer on standard output. openShell loops
 * until q, quit or exit is typed or stop clears the run flag, then returns the handler's exit
 * result.
 */
package de.dalsano.shell;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Should be started in its own thread to be able to process further commands.
 * 
 */
public class Shell {
	
	final private CommandHandler handler;
	
	public interface CommandHandler {
		
		/**
		 * @param command
		 * @return true if understood (and successful)
		 * @throws IOException
		 */
		boolean handleCommand(String command, Writer w) throws IOException;
		
		/**
		 * @return ok?
		 */
		boolean handleExit();
	}
	
	final private Console console;
	
	final private Writer w;
	
	private boolean shouldRun = true;
	
	public Shell(CommandHandler handler) throws UnsupportedEncodingException {
		this.handler = handler;
		this.console = System.console();
		this.w = new OutputStreamWriter(System.out, "utf-8");
	}
	
	public boolean openShell() throws IOException {
		System.out.print("> ");
		
		/*
		 * read in UTF-8
		 */
		Reader r = new InputStreamReader(System.in, "utf-8");
		BufferedReader br = new BufferedReader(r);
		while(this.shouldRun) {
			// Polls with ready() and a 100 ms sleep instead of blocking in readLine, so the run
			// flag is rechecked at least every poll.
			if(br.ready()) {
				String line = br.readLine();
				if(line != null && (line.equals("q") || line.equals("quit") || line.equals("exit"))) {
					this.shouldRun = false;
				} else {
					handleCommand(line);
				}
			} else {
				try {
					Thread.sleep(100);
				} catch(InterruptedException e) {
					// An interrupt during the sleep aborts the loop with an unchecked exception,
					// so handleExit is not reached.
					throw new RuntimeException(e);
				}
			}
		}
		
		System.out.println("Bye");
		return this.handler.handleExit();
	}
	
	public void handleCommand(final String line) throws IOException {
		long now = System.nanoTime();
		boolean recognized = this.handler.handleCommand(line, w);
		if(!recognized) {
			this.w.write(" NOT UNDERSTOOD");
		}
		// Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 2,500,000 ns
		// prints 2ms, followed by the next prompt.
		this.w.write(" (" + (System.nanoTime() - now) / 1000000 + "ms)\n> ");
		w.flush();
	}
	
	public void stop() {
		this.shouldRun = false;
		System.out.println("Shell terminated on request.");
	}
	
}

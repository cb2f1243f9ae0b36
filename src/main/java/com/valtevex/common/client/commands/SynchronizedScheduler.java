/*
 * Runs GWT scheduled and repeating commands one at a time on top of the GWT Scheduler, so no two
 * wrapped commands interleave. Each wrapper takes a unique id from a static counter. On start it
 * writes that id into the shared static activeId, and it resets activeId to 0 when finished. A
 * wrapper that finds another id active puts itself back on the scheduler, deferred or incremental,
 * and tries again later. DoneCallback notifications follow each command, and AggregateDoneCallback
 * merges several of them into one.
 */
package com.valtevex.common.client.commands;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.RepeatingCommand;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.XyAssert;

public class SynchronizedScheduler {
	
	/**
	 * Forwards to the combined callback exactly once, on the call whose count equals
	 * expectedCalls; e.g. with expectedCalls 3 the third done() fires it and a fourth trips the
	 * assertion.
	 */
	public static class AggregateDoneCallback implements DoneCallback {
		
		private int calls = 0;
		private final DoneCallback combinedCallback;
		private final String debugName;
		private int expectedCalls;
		public AggregateDoneCallback(String debugName, int expectedCalls, DoneCallback combinedCallback) {
			super();
			this.debugName = debugName;
			this.expectedCalls = expectedCalls;
			this.combinedCallback = combinedCallback;
		}
		
		@Override
		public void done() {
			this.calls++;
			log.debug( (this.calls == this.expectedCalls ? "Completed" : "Did") + " " + this.calls + "/" + this.expectedCalls + " of '"
			        + this.debugName + "'");
			XyAssert.xyAssert(this.calls <= this.expectedCalls,
			        "Received more calls than expected: %s instead of %s", this.calls, this.expectedCalls);
			if(this.calls == this.expectedCalls) {
				this.combinedCallback.done();
			}
		}
		
		/**
		 * Raises the target by one, so it must be called before done() reaches the old count, or
		 * the combined callback has already fired.
		 */
		public void expectOneMore() {
			this.expectedCalls++;
        }
		
	}
	
	private static abstract class AbstractSynchronizedCommand {
		protected final long id;
		
		public AbstractSynchronizedCommand() {
			// idGen starts at 1, so no command gets id 0, which activeId uses to mean idle.
			this.id = idGen++;
		}
		
		public boolean canRun() {
			if(isIdle()) {
				return true;
            }
			// A repeating command keeps activeId across its steps, so its later steps pass this
			// check while other wrappers wait.
			return myIdIsActive();
		}
		
		protected void enterCriticalSection() {
			activeId = this.id;
		}
		
		public boolean myIdIsActive() {
			return activeId == this.id;
		}
		
	}
	
	private static class SynchronizedRepeatingCommand extends AbstractSynchronizedCommand implements RepeatingCommand {
		
		private final DoneCallback doneCallback;
		private final RepeatingCommand repeatingCommand;
		
		public SynchronizedRepeatingCommand(RepeatingCommand repeatingCommand, DoneCallback doneCallback) {
			this.doneCallback = doneCallback;
			this.repeatingCommand = repeatingCommand;
		}
		
		@Override
		public boolean execute() {
			// Re-queued instead of run; returning false ends this scheduling, and the fresh one
			// retries later.
			if( !canRun()) {
				Scheduler.get().scheduleIncremental(this);
				return false;
			}
			enterCriticalSection();
			boolean repeat = false;
			try {
				repeat = this.repeatingCommand.execute();
			} finally {
				// repeat stays false when the wrapped command throws, so the section is released
				// and doneCallback runs in that case too.
				if ( !repeat) {
					leaveCriticalSection();
					if(this.doneCallback != null) {
						this.doneCallback.done();
					}
				}
			}
			return repeat;
		}
		
	}
	
	private static class SyncronizedScheduledCommand extends AbstractSynchronizedCommand implements ScheduledCommand {
		
		private final ScheduledCommand command;
		
		private final DoneCallback doneCallback;
		
		public SyncronizedScheduledCommand(ScheduledCommand scheduledCommand, DoneCallback doneCallback) {
			this.command = scheduledCommand;
			this.doneCallback = doneCallback;
		}
		
		@Override
		public void execute() {
			if( !canRun()) {
				Scheduler.get().scheduleDeferred(this);
				return;
			}
			
			enterCriticalSection();
			// The section is released even if the command throws.
			try {
				this.command.execute();
			} finally {
				leaveCriticalSection();
			}
			// Reached only if the command returned normally; an exception skips doneCallback.
			if(this.doneCallback != null) {
				this.doneCallback.done();
			}
		}
		
	}
	
	/** 0 means idle */
	private static long activeId = 0;
	
	private static long idGen = 1;
	
	private static SynchronizedScheduler INSTANCE = new SynchronizedScheduler();
	
	private static final Logger log = LoggerFactory.getLogger(SynchronizedScheduler.class);
	
	public static SynchronizedScheduler get() {
		return INSTANCE;
	}
	
	public static boolean isIdle() {
		return activeId == 0;
	}
	
	private static void leaveCriticalSection() {
		activeId = 0;
	}
	
	/**
	 * Execute a command. This command will only be executed when no other
	 * synchronized command is being executed at the same time.
	 * 
	 * @param synchronizedCmd
	 * @param doneCallback
	 *            called after the command has run, may be null
	 */
	public void scheduleSynchronized(ScheduledCommand synchronizedCmd, DoneCallback doneCallback) {
		SyncronizedScheduledCommand wrapper = new SyncronizedScheduledCommand(synchronizedCmd, doneCallback);
		// Even when idle, the command first waits in the deferred queue, so nothing runs
		// synchronously here.
		Scheduler.get().scheduleDeferred(wrapper);
	}
	
	/**
	 * Like
	 * {@link #scheduleSynchronized(com.google.gwt.core.client.Scheduler.ScheduledCommand, DoneCallback)}
	 * 
	 * @param repeatingCommand
	 * @param doneCallback
	 */
	public void scheduleSynchronized(RepeatingCommand repeatingCommand, DoneCallback doneCallback) {
		SynchronizedRepeatingCommand wrapper = new SynchronizedRepeatingCommand(repeatingCommand, doneCallback);
		Scheduler.get().scheduleIncremental(wrapper);
	}
	
}

package de.dalsano.cmodel.service;

/**
 * transactional state of an {@link CService}.
 * 
 * Note that the state is about which requests the Service may process, the
 * Service does not need to know about it. Implementations of {@link CService}
 * work on a {@link CFactSource} that may or may not block on the
 * {@link ServiceState}.
 * 
 * TODO define which of these states is an "active" state
 */
public enum ServiceState {

	/**
	 * service may work internally but must not accept calls
	 */
	starting,
	
	/**
	 * service accepts calls and may work internally
	 */
	running,
	
	/**
	 * service may not process any calls, still work internally
	 */
	stopping, 
	
	/**
	 * the service does not accept calls and does not work internally
	 */
	stopped;

	/**
	 * Allowed successors of each state, set once in the static block below.
	 */
	private ServiceState[] nextStates;
	
	static {
		// Enum constants exist before the static block runs, so their successor arrays can refer
		// to each other here.
		starting.nextStates = new ServiceState[] {running, stopping, stopped}; 
		running.nextStates = new ServiceState[] {stopping, stopped};
		stopping.nextStates = new ServiceState[] {stopped};
		stopped.nextStates = new ServiceState[] {starting, running};
	}

	/**
	 * is this an active state?
	 */
	public boolean isActive() {
		// Starting and stopping count as active too; only stopped does not.
		return this != stopped;
	}
	
	public boolean shouldRun() {
		return this == running || this == starting;
	}
	
	/**
	 * Returns the target rather than changing this constant; callers must store the result. An
	 * illegal step throws IllegalStateException.
	 */
	public ServiceState goTo(final ServiceState nextState) {
		if(!mayGoTo(nextState)) {
			throw new IllegalStateException("Cannot go from state [" + this + "] to [" + nextState + "]");
		}
		return nextState;
	}

	public boolean mayGoTo(final ServiceState nextState) {
		// Staying in the same state is always allowed.
		if(this == nextState) {
			return true;
		}
		for(ServiceState next : this.nextStates) {
			if(next == nextState) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Services begin stopped; from there only starting or running are allowed.
	 */
	public static ServiceState initial() {
	    return stopped;
    }
	
	public boolean mayStart() {
		return this == stopped;
	}

	public boolean isStarting() {
		return this == starting;
	}

	public boolean shouldStop() {
		return this == stopping;		
	}

	public boolean isInactive() {
		return !isActive();
	}

	public boolean isRunning() {
		return this == running;		
	}

}

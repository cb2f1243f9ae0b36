/*
 * Declares a service that can be started and stopped, reports its state, and carries a label and
 * identifier.
 */
package de.dalsano.service;

import de.dalsano.cmodel.service.ServiceState;

import org.xydra.base.IHasXId;

public interface IService extends IHasXId {
	
	/**
	 * Stop service.
	 */
	public void stop();
	
	public void start();
	
	/**
	 * @return the current state.
	 */
	ServiceState getServiceState();
	
	public String getLabel();
	
}

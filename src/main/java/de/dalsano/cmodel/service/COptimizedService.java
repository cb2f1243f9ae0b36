/*
 * Exposes a service's condition and action patterns plus a compile step.
 */
package de.dalsano.cmodel.service;

public interface COptimizedService extends CService {

	public CServicePattern condition();
	public CServicePattern action();

	void compile();
}

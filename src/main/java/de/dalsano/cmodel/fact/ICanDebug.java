package de.dalsano.cmodel.fact;

/**
 * dump gives one line, while toDebugString may be longer.
 */
public interface ICanDebug {

	/**
	 * @return a single-line String usable for debugging
	 */
	public String dump();

	/**
	 * TODO rename getDebugInfo
	 * 
	 * @return some information for human debug purposes
	 */
	public String toDebugString();

}

package de.dalsano.cmodel.fact;

import java.io.Serializable;

public interface IChangeData extends Serializable {

	/**
	 * Free-form text naming where the fact came from.
	 */
	public abstract String getCreationSource();

	/**
	 * @return a UTC timestamp, Zero or a negative number if not set
	 */
	public abstract long getLastModifiedUTC();

	/**
	 * @return a UTC timestamp, Zero or a negative number if not set
	 */
	public abstract long getCreationDateUTC();

	/**
	 * @return the unique reference to the creator of this Fact, e.g. a userID
	 */
	public abstract String getCreatedBy();

}

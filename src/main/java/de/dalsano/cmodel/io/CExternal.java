package de.dalsano.cmodel.io;

import de.dalsano.cmodel.fact.CFactSink;
import de.dalsano.cmodel.fact.CFactSource;

/**
 * Bridges an outside data store and the fact model: two methods read into a sink, optionally
 * limited by time, and one writes a whole fact source back out.
 */
public interface CExternal {
	
	/**
	 * Read data from External Source
	 * @param into_here the Meta Data Model to write into. Will not be committed.
	 */
	public void readExternalAndWriteToFactSink(CFactSink into_here);
	
	/**
	 * Read data from External Source
	 * @param timestamp_ms - record everything newer than this timestamp_ms
	 * @param into_here the Meta Data Model to write into. Will not be committed.
	 */
	public void readExternalSinceAndWriteToFactSink(long timestamp_ms, CFactSink into_here);

	/**
	 * Write Data to External Source
	 * @param source outputs all data
	 */
	public void readFactSourceAndWriteBackToExternal(CFactSource source);

}

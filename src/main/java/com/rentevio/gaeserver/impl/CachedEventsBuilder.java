package com.rentevio.gaeserver.impl;

import com.rentevio.core.shared.impl.memory.SonicEvent;
import com.rentevio.core.shared.query.SonicFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Create a number of cache-able chunks out of a list of events
 * </p>
 * 
 **/
@Deprecated
public class CachedEventsBuilder {

	private final Map<Long, CachedEvents> blocks = new HashMap<Long, CachedEvents>();

	private CachedEvents currentBlock;
	private final SonicFilter sonicFilter;

	public CachedEventsBuilder(SonicFilter f) {
		this.sonicFilter = f;
		this.currentBlock = new CachedEvents(this.sonicFilter, CachedEvents.Granularity.Day);
	}

	/**
	 * An event outside the current block's window is not added anywhere.
	 */
	public void addEvent(SonicEvent se) {
		// make sure the time of the event is ok and switch to a new block once
		// we have reached maximum size in a day; a block without events has no
		// time interval yet and takes any event
		if (this.currentBlock.getTimeInterval() == null || this.currentBlock.canContainTimepoint(se.getWhen())) {
			try {
				this.currentBlock.addEvent(se);

			} catch (CachedEvents.FullException e) {
				// hit quota for this day
				this.currentBlock.getTimeInterval().getLength();
				// A full block is filed under its interval start. The replacement block keeps the
				// granularity and begins as a point at the old block's end, set once its first
				// event has created its time interval.
				this.blocks.put(this.currentBlock.getTimeInterval().getStart(),
						this.currentBlock);
				long end = this.currentBlock.getTimeInterval().getEnd();
				// add to new block...
				this.currentBlock = new CachedEvents(this.sonicFilter,
						this.currentBlock.getGranularity());
				try {
					this.currentBlock.addEvent(se);
				} catch (CachedEvents.FullException e2) {
					// a freshly created block is not full
				}
				this.currentBlock.getTimeInterval().setStartAndEnd(end);
			}
		}
	}

}

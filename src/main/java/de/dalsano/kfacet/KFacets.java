/*
 * Holds a process-wide registry of facets keyed by label and drives their lifecycle. Facets are
 * added with registerFacet and can be looked up, started or stopped one at a time by label, or
 * started, stopped and awaited as a group. Every method shares the one static map, so registering
 * a label twice keeps only the later facet. The wait methods poll each facet's ServiceState,
 * sleeping 100 ms per facet that is not yet in the wanted state, until none remains.
 */
package de.dalsano.kfacet;

import de.dalsano.mybase.model.names.IdManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Manage the collection of registered {@link IFacet}s
 * 
 */
public class KFacets {

	private static final Logger log = LoggerFactory.getLogger(KFacets.class);

	private static final String NAMESPACE_PREFIX_FACET = "facet";

	/**
	 * main point of lookup for {@link IFacet} by label
	 */
	private static Map<String, IFacet> MAP = new HashMap<>();

	/**
	 * Unknown labels are ignored here and in start, whereas getFacet throws for them.
	 */
	public static void stop(String label) {
		IFacet facet = MAP.get(label);
		if (facet != null) {
			facet.stop();
		}
	}

	public static void start(String label) throws IOException {
		IFacet facet = MAP.get(label);
		if (facet != null) {
			facet.start();
		}
	}

	/**
	 * Only facets whose state allows a start are started, one after the other, and each is polled
	 * until it leaves the starting state before the next begins. An interrupt ends the loop with a
	 * RuntimeException, so later facets stay unstarted.
	 */
	public static void startFacets() {
		for (IFacet facet : MAP.values()) {
			if (facet.getServiceState().mayStart()) {
				facet.start();
				while (facet.getServiceState().isStarting()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	public static IFacet getFacet(String label) {
		IFacet facet = MAP.get(label);
		if (facet == null)
			throw new IllegalStateException("Facet '" + label + "' should have been registered.");
		return facet;
	}

	public static void stopAllFacets() {
		for (IFacet facet : MAP.values()) {
			facet.stop();
		}
	}

	/**
	 * Interrupts are swallowed so the loop keeps waiting, and each pass sleeps 100 ms for every
	 * facet still active.
	 */
	public static void waitUntilAllStopped() {
		boolean someAreActive = true;
		while (someAreActive) {
			someAreActive = false;
			for (IFacet facet : MAP.values()) {
				if (facet.getServiceState().isActive()) {
					someAreActive = true;
					try {
						log.info("Facet " + facet.getLabel() + " stops slowly");
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// continue... wait until all stopped
					}
				}
			}
		}
	}

	/**
	 * Works like waitUntilAllStopped but waits until no facet reports inactive, so a facet that
	 * never leaves that state keeps this loop running.
	 */
	public static void waitUntilAllRun() {
		boolean someAreInactive = true;
		while (someAreInactive) {
			someAreInactive = false;
			for (IFacet facet : KFacets.facets()) {
				if (facet.getServiceState().isInactive()) {
					someAreInactive = true;
					try {
						log.info("Facet " + facet.getLabel() + " starts slowly");
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// continue... wait until all run
					}
				}
			}
		}
	}

	public static void registerFacet(IFacet facet) {
		MAP.put(facet.getLabel(), facet);
	}

	/**
	 * Returns the map's live values view, so later registrations show up in it.
	 */
	public static Collection<IFacet> facets() {
		return MAP.values();
	}

	/**
	 * @param facet
	 * @return a fast raw id derived from the facet label
	 */
	public static XId getFacetId(IFacet facet) {
		// For example, the label wiki gives the fast raw id of facet-wiki.
		return IdManager.toFastRawId(NAMESPACE_PREFIX_FACET + "-" + facet.getLabel());
	}

}

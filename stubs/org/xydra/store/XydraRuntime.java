/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store;

import java.util.Map;
import java.util.UUID;

import org.xydra.env.Env;
import org.xydra.store.impl.memory.MemoryRuntime;

/**
 * The xydra runtime of this JVM: an instance id, the {@link XydraPlatformRuntime} and the hooks
 * that web frameworks call around each request. Unless one is set, the platform runtime is the one
 * registered in the configuration, or else a {@link MemoryRuntime}.
 */
public class XydraRuntime {

	private static final String instanceId = UUID.randomUUID().toString();

	private static XydraPlatformRuntime platformRuntime;

	private static long lastTimeInitialisedAt = -1;

	/**
	 * @return an id of this JVM instance, the same for all calls
	 */
	public static String getInstanceId() {
		return instanceId;
	}

	/**
	 * Use the given platform runtime from now on; this (re-)initialises the runtime.
	 */
	public static synchronized void setPlatformRuntime(final XydraPlatformRuntime runtime) {
		platformRuntime = runtime;
		lastTimeInitialisedAt = System.currentTimeMillis();
	}

	private static synchronized XydraPlatformRuntime getPlatformRuntime() {
		if(platformRuntime == null) {
			XydraPlatformRuntime configured = Env.get().conf().tryToResolve(XydraPlatformRuntime.class);
			setPlatformRuntime(configured == null ? new MemoryRuntime() : configured);
		}
		return platformRuntime;
	}

	/**
	 * @return when the runtime was last initialised (ms since 1970), -1 if not yet
	 */
	public static long getLastTimeInitialisedAt() {
		return lastTimeInitialisedAt;
	}

	/**
	 * @return the configuration the runtime reads its settings from, as strings
	 */
	public static Map<String, String> getConfigMap() {
		return Env.get().conf().asMap();
	}

	/** To be called when a web request starts, on its thread. */
	public static void startRequest() {
		getPlatformRuntime().startRequest();
	}

	/** To be called when a web request has finished, on its thread. */
	public static void finishRequest() {
		getPlatformRuntime().finishRequest();
	}

}

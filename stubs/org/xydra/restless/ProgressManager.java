/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IMultipartFormDataHandler.IProgressReporter;

/**
 * Progress reporting of long uploads, imports and other work.
 */
public class ProgressManager {

	private static final Logger log = LoggerFactory.getLogger(ProgressManager.class);

	/**
	 * @param progressToken names the work in the log, e.g. a token sent by the client; may be null
	 * @return a reporter that logs each message with the token
	 */
	public static IProgressReporter createDefaultProgressReporter(final String progressToken) {
		return new IProgressReporter() {

			@Override
			public void reportProgress(final String progressMessage) {
				log.info("Progress [" + progressToken + "]: " + progressMessage);
			}

		};
	}

	public static void reportProgress(final IProgressReporter progress, final String progressMessage) {
		progress.reportProgress(progressMessage);
	}

	public static void reportProgressDone(final IProgressReporter progress, final boolean success) {
		progress.reportProgress(success ? "Done." : "Failed.");
	}

	/** Logs the exception with its stack trace and reports it to the reporter. */
	public static void reportException(final IProgressReporter progress, final Throwable t) {
		log.warn("Exception during progress", t);
		progress.reportProgress("Failed with " + t);
	}

}

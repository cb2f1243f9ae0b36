/*
 * Adapts a multipart upload progress reporter to the stream-processing reporter interface by
 * forwarding each message unchanged.
 */
package de.dalsano.dwzmodel.io.util;

import com.valtevex.kgif.io.IStreamProcessProgressReporter;

import org.xydra.restless.IMultipartFormDataHandler;

public class DwzProgressUtils {

	public static IStreamProcessProgressReporter createNewStreamProgressReporter(final IMultipartFormDataHandler.IProgressReporter progress) {
		// A null input yields a null reporter rather than an adapter around null.
		IStreamProcessProgressReporter sppr = progress == null ? null : new IStreamProcessProgressReporter() {
			@Override
			public void reportProgress(String progressMessage) {
				progress.reportProgress(progressMessage);
			}

		};
		return sppr;
	}
}

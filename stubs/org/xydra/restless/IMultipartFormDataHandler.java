/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Receives the parts of a multipart/form-data request, in order, from a route added with
 * {@link Restless#addPostMultipart(String, Object, String, boolean)}.
 */
public interface IMultipartFormDataHandler {

	/** Receives progress messages of long-running work. */
	interface IProgressReporter {

		void reportProgress(String progressMessage);

	}

	/**
	 * A form field part.
	 * 
	 * @param fieldName name of the form field
	 * @param contentName file name given by the client, or null
	 * @param headerMap headers of the part
	 * @param contentType of the part, or null
	 * @param value content of the part, read as UTF-8
	 * @param progress for progress messages
	 */
	void onContentPartString(String fieldName, String contentName, Map<String, String> headerMap,
			String contentType, String value, IProgressReporter progress);

	/**
	 * A file part; the stream is only valid during this call.
	 * 
	 * @param fieldName name of the form field
	 * @param contentName file name given by the client, or null
	 * @param headers of the part
	 * @param contentType of the part, or null
	 * @param in content of the part
	 * @param progress for progress messages
	 * @throws IOException when reading fails
	 */
	void onContentPartStream(String fieldName, String contentName, Map<String, String> headers,
			String contentType, InputStream in, IProgressReporter progress) throws IOException;

	/**
	 * Called after the last part; the handler writes the response here.
	 * 
	 * @param ctx of the request
	 * @param progress for progress messages
	 * @throws IOException when writing fails
	 */
	void onEndOfRequest(IRestlessContext ctx, IProgressReporter progress) throws IOException;

}

/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store;

/**
 * The result for one entry of a batched {@link XydraStore} request: a result or the exception that
 * prevented it. GWT-translatable.
 */
public class BatchedResult<T> {

	private final T result;

	private final Throwable exception;

	public BatchedResult(final T result) {
		this.result = result;
		this.exception = null;
	}

	public BatchedResult(final Throwable exception) {
		this.result = null;
		this.exception = exception;
	}

	/** @return the result, null if there was an exception (or the result is null) */
	public T getResult() {
		return this.result;
	}

	/** @return the exception for this entry, or null */
	public Throwable getException() {
		return this.exception;
	}

}

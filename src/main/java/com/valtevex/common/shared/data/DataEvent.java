package com.valtevex.common.shared.data;

import com.google.web.bindery.event.shared.Event;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A DataEvent is the base for events distributing data of a data domain.
 *
 * @param <T> the type of data being distributed
 */
public abstract class DataEvent<T> extends Event<DataEvent.DataEventHandler<T>> {

	/**
	 * Kind for each action within the context of this data domain (model &amp;
	 * data source)
	 */
	public enum ActionKind {
		/**
		 * Each kind carries a fixed Result; DataSink caches and rebroadcasts only the success
		 * kinds.
		 */
		AvailableSuccess(Result.Success), AvailableFailure(Result.Failure),
		/** data created, the ID was set. Server told us to be success. */
		CreatedSuccess(Result.Success), CreatedFailure(Result.Failure),

		/**
		 * fetched something from server. We don't know whether it went into the
		 * memory store locally, but in the memory store there can be a DIFFERENT
		 * version right now appearing. Watch revision numbers. (server call
		 * successful)
		 */
		FetchSuccess(Result.Success), FetchFailure(Result.Failure),
		/**
		 * initially introduce model to the eventbus, e.g. when
		 * LocalStorageService has found its models, or isLoggedIn first fired
		 * etc.)
		 */
		Init(Result.Success), LoadSuccess(Result.Success),
		LoadFailure(Result.Failure), StoreSuccess(Result.Success),
		StoreFailure(Result.Failure),
		/**
		 * data was successfully synced. Should be fired after any change locally
		 * and remotely
		 */
		SyncSuccess(Result.Success), SyncFailure(Result.Failure);

		/**
		 * Set once per constant by the constructor; isSuccess depends on it.
		 */
		private Result result;

		private ActionKind(Result result) {
			this.result = result;
		}

		public boolean isSuccess() {
			return result.equals(Result.Success);
		}
	}

	/**
	 * does this successfully represent what you wanted to do?
	 */
	private enum Result {
		Failure, Success
	}

	 @SuppressWarnings("unused")
	private static final Logger log = LoggerFactory
	 .getLogger(DataEvent.class);

	private final T data;

	private final ActionKind kind;

	/**
	 * Data may be null, but kind must not be, because toString dereferences it.
	 */
	public DataEvent(ActionKind kind, T data) {
		this.kind = kind;
		this.data = data;
	}

	/**
	 * @param kind the ActionKind
	 * @param data optional instance of data
	 * @return an instance of this same class (at least of same kind), e.g. to
	 *         fire or register
	 */
	public abstract DataEvent<T> create(ActionKind kind, T data);

	/**
	 * @param kind the ActionKind
	 * @return create instance of same kind and data
	 */
	public DataEvent<T> createCopyWithKind(ActionKind kind) {
		// Relies on the subclass's create keeping the same associated type, so the copy reaches
		// the same handlers.
		return create(kind, getData());
	}

	public T getData() {
		return this.data;
	}

	public ActionKind getKind() {
		return this.kind;
	}

	@Override
	public String toString() {
		// Prints only the runtime class and the kind, never the data.
		return getClass() + ": " + this.kind.toString();
	}

	public interface DataEventHandler<T> {
		void onData(DataEvent<T> event);
	}

}

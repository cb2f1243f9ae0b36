package com.valtevex.common.shared.util;

/**
 * State values shared by client and server; the client's global state (AppState) extends this
 * class. GWT-translatable.
 */
public class CommonAppState {

	/**
	 * A three-valued answer: Maybe means not (yet) known.
	 */
	public enum Is {
		Yes, No, Maybe;

		/**
		 * @return true only for Yes, so Maybe counts as not true
		 */
		public boolean isTrue() {
			// There is no isFalse, and !isTrue() holds for both No and Maybe.
			return this == Yes;
		}
	}

	/**
	 * Progress of a process such as the first AJAX call or the first rendering.
	 */
	public enum Process {
		/** not started yet */
		Never,
		/** running */
		Started,
		/** finished with success */
		DoneSuccess
	}

}

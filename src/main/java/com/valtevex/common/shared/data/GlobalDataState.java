package com.valtevex.common.shared.data;

/**
 * Rhythm of the app.
 */
public enum GlobalDataState {
	/** user logged in but app is not ready yet */
	Booting,
	/** model in local store ready */
	LocalStable,
	/** server has new changes to send to us OR we have changes to send */
	TryingToSync,
	/** sync failed, keep local data for later sync in future */
	Offline,
	/** syncing and partial updates come. models in local store have changed */
	PartialUpdate,
	/** models on server synced with models in local store */
	InSync,
	/** last sync attempt had a problem */
	SyncError;

	public static GlobalDataState getInitial() {
		return GlobalDataState.Booting;
	}

	/**
	 * Filled in the static block, because enum constructors cannot refer to constants declared
	 * later.
	 */
	private transient GlobalDataState[] next;
	static {
		GlobalDataState.Booting.next = new GlobalDataState[] { GlobalDataState.LocalStable };
		GlobalDataState.LocalStable.next = new GlobalDataState[] { GlobalDataState.TryingToSync };
		// TryingToSync is the only state with several successors; every other state has exactly
		// one.
		GlobalDataState.TryingToSync.next = new GlobalDataState[] {
				GlobalDataState.Offline, GlobalDataState.PartialUpdate,
				GlobalDataState.InSync, GlobalDataState.SyncError };
		GlobalDataState.Offline.next = new GlobalDataState[] { GlobalDataState.TryingToSync };
		GlobalDataState.PartialUpdate.next = new GlobalDataState[] { GlobalDataState.TryingToSync };
		GlobalDataState.InSync.next = new GlobalDataState[] { GlobalDataState.TryingToSync };
		GlobalDataState.SyncError.next = new GlobalDataState[] { GlobalDataState.TryingToSync };
	}

	/**
	 * No state lists itself, so staying put is refused: InSync to InSync returns false.
	 */
	public boolean canProgressInto(GlobalDataState nextState) {
		for (GlobalDataState allowed : this.next)
			if (allowed == nextState)
				return true;
		return false;
	}

}

package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.fact.impl.ChangeDataImpl;
import de.dalsano.cmodel.fact.impl.FileChangeData;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.File;

public class ChangeDatas {

	public static IChangeData createFileChangeData(File file) {
		return new FileChangeData(file);
	}

	public static IChangeData createWithCreationDate_Now(String createdBy,
			String creationSource) {
		long now = TimeProvider.getCurrentTimeInMillis();
		// A zero time means the clock is not set, so the assertion catches it.
		assert now != 0; // quick check that server times are sane
		return ChangeDataImpl.createWithCreationDate(now, createdBy,
				creationSource);
	}

	public static IChangeData createWithLastModifiedDate_Now(String createdBy,
			String creationSource) {
		long now = TimeProvider.getCurrentTimeInMillis();
		return ChangeDataImpl.createWithLastModifiedDate(now, createdBy,
				creationSource);
	}

	/**
	 * @param changeData
	 * @return the last modification or the creation date if the old one was
	 *         missing or was set to 0 (the "time zero" is 1970, something not
	 *         given with real data in Xydra)
	 */
	public static long getLastCreationOrModifiedDate(IChangeData changeData) {
		// Zero or a negative value means unset, so the creation date is used instead. For example,
		// lastModified 0 and creation 5 gives 5.
		long changeDate = changeData.getLastModifiedUTC();
		if (changeDate > 0) {
			return changeDate;
		}
		return changeData.getCreationDateUTC();
	}

	/**
	 * Copies creator, source and both timestamps into a new ChangeDataImpl.
	 */
	public static ChangeDataImpl clone(IChangeData changeData) {
		ChangeDataImpl changeDataCopy = new ChangeDataImpl(
				changeData.getCreatedBy(), changeData.getCreationSource());
		changeDataCopy.setCreationDateUTC(changeData.getCreationDateUTC());
		changeDataCopy.setLastModifiedUTC(changeData.getLastModifiedUTC());
		return changeDataCopy;
	}

	public static IChangeData cloneLastModifiedNow(IChangeData changeData) {
		ChangeDataImpl changeDataCopy = new ChangeDataImpl(
				changeData.getCreatedBy(), changeData.getCreationSource());
		// Keeps the creation date but sets last-modified to the current time.
		changeDataCopy.setCreationDateUTC(changeData.getCreationDateUTC());
		long now = TimeProvider.getCurrentTimeInMillis();
		changeDataCopy.setLastModifiedUTC(now);
		return changeDataCopy;
	}

}

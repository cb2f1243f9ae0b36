package de.dalsano.files;

import java.io.File;
import java.io.IOException;

/**
 * A marker file is a per-file,per-marker-name (aka 'goal') meta-information
 * denoting whether something has been done or not. These marker files are stored
 * in the same folder with the same filename but ending with -- and a suffix
 * chosen to represent the 'marker name' (aka 'goal'), followed by '.marker'.
 *
 * Example of a marker file: bigimage.jpg--has-thumbnail.marker
 *
 *
 */
public class MarkerFile {

	public static boolean hasMarker(final File f, final String marker) {
		final File markerFile = getMarkerFile(f, marker);
		return markerFile.exists();
	}

	public static File getMarkerFile(final File f, final String marker) {
		// The marker sits next to f: "a.jpg" with marker "done" gives "a.jpg--done.marker".
		return new File(f.getAbsolutePath() + "--" + marker + ".marker");
	}

	/**
	 * Write a marker file. If the marker file already exists, it is left as
	 * it is.
	 *
	 * @param f
	 * @param marker
	 * @return marker file
	 */
	public static File writeMarkerFile(final File f, final String marker) {
		final File markerFile = getMarkerFile(f, marker);
		try {
			// An existing marker is kept untouched, so repeated calls are idempotent.
			if(!markerFile.exists()) {
				markerFile.createNewFile();
			}
		} catch(final IOException e) {
			// ignore -- marker file not correctly written
		}
		return markerFile;
	}
}

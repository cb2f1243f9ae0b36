package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.v1_1_0.gen.GraphMetadata;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.read.KgifReads;

import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.texthtml.text.HumanReadableText;
import de.dalsano.texthtml.text.TextTool;

import java.util.List;

/**
 * Meta data for a KF.
 * 
 */
public class FileMeta implements Comparable<FileMeta> {

	/**
	 * Try to create from a kgif header
	 * 
	 * @return the meta data read from the header
	 */
	public static FileMeta createFromHeader(String filename, long fileSizeInBytes, Header header) {
		// A missing or non-numeric timestamp becomes -1, which the getters show as "n/a".
		long lastModified = tryToParseLong(header.getFileLastModified(), -1);
		long created = tryToParseLong(header.getFileCreated(), -1);
		String meta = "";
		long rev = -20L;
		List<GraphMetadata> list = header.getGraphMetadata();
		// Tag cloud and revision are read only when the header holds exactly one graph; otherwise
		// meta stays empty and rev stays -20.
		if (list != null && list.size() == 1) {
			GraphMetadata graphMeta = list.get(0);
			Metadata metadata = graphMeta.getMetadata();
			meta = KgifReads.getAttributeValue(metadata, "tagCloud", "");
			{
			String revStr = KgifReads.getAttributeValue(metadata, "revision", null);
			// -20 marks an unknown revision, as documented on the constructor.
			rev = tryToParseLong(revStr, -20L);
			}
		}
		return new FileMeta(filename, lastModified, created, fileSizeInBytes, meta, rev);
	}

	private static long tryToParseLong(String str, long defaultValue) {
		try {
			// parseLong also throws NumberFormatException on null, so a null string yields the
			// default.
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private final long created;

	private long entityCount;

	private final String filenameNotEncoded;

	private final long fileSizeInBytes;

	private int graphCount;

	private final long lastModified;

	private final String meta;

	private final long rev;

	private String schemaVersionDate;

	private String schemaVersionNumber;

	private String toolName;

	private String toolVersionNumber;

	/**
	 * @param filenameNotEncoded
	 *            not encoded KF name
	 * @param rev
	 *            -20 if unknown
	 */
	public FileMeta(String filenameNotEncoded, long lastModified, long created,
	        long fileSizeInBytes, String meta, long rev) {
		this.filenameNotEncoded = filenameNotEncoded;
		this.lastModified = lastModified;
		this.created = created;
		this.fileSizeInBytes = fileSizeInBytes;
		this.meta = meta;
		this.rev = rev;
	}

	@Override
	public int compareTo(FileMeta o) {
		assert o != null;
		// Ordering is by the unencoded name only, so two entries with equal names compare as
		// equal.
		return TextTool.compare(this.filenameNotEncoded, o.filenameNotEncoded, false);
	}

	/**
	 * @return how long ago was this KF created
	 */
	public String getCreated() {
		if (this.created == -1) {
			return "n/a";
		}
		// Example: created 90000 ms ago gives a timespan of 90000 ms for niceTimespan.
		long ageInMs = TimeProvider.getCurrentTimeInMillis() - this.created;
		return HumanReadableText.niceTimespan(ageInMs);
	}

	/**
	 * @return the number of entities
	 */
	public long getEntityCount() {
		return this.entityCount;
	}

	/**
	 * @return the KF name (not-encoded)
	 */
	public String getFilename() {
		return this.filenameNotEncoded;
	}

	/**
	 * @return the number of graphs
	 */
	public int getGraphCount() {
		return this.graphCount;
	}

	/**
	 * @return the last modification time of the KF in millis, or -1 if unknown
	 */
	public long getLastModified() {
		return this.lastModified;
	}

	/**
	 * @return the tag cloud metadata of the KF
	 */
	public String getMeta() {
		return this.meta;
	}

	/**
	 * @return how long ago was the KF modified
	 */
	public String getNiceAge() {
		if (this.lastModified == -1) {
			return "n/a";
		}
		long ageInMs = TimeProvider.getCurrentTimeInMillis() - getLastModified();
		return HumanReadableText.niceTimespan(ageInMs);
	}

	/**
	 * @return the revision of the file
	 */
	public long getRev() {
		return this.rev;
	}

	/**
	 * @return the date of the DWZ schema version of the KF
	 */
	public String getSchemaVersionDate() {
		return this.schemaVersionDate;
	}

	/**
	 * The "name ID" of the DWZ version
	 * 
	 * @return may be null if unknown
	 */
	public String getSchemaVersionNumber() {
		return this.schemaVersionNumber;
	}

	/**
	 * @return the size of the KF in human readable presentation
	 */
	public String getSize() {
		return HumanReadableText.fileSize(this.fileSizeInBytes);
	}

	/**
	 * @return the name of the tool that was used to create the KF last
	 */
	public String getToolName() {
		return this.toolName;
	}

	/**
	 * @return the version number the tool that created the KF
	 */
	public String getToolVersionNumber() {
		return this.toolVersionNumber;
	}

	@Override
	public String toString() {
		return getFilename();
	}

}

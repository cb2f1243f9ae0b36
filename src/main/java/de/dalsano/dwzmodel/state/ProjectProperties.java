/*
 * Wraps a Properties object that records a project's stored revision, its highest history revision
 * and a numbered list of conversion steps, and writes it back to a file. Each step is marked by a
 * key 'step.N' with an empty value, and its settings live under 'step.N.subKey'. Step is a view
 * that reads and writes those keys in the outer properties, so its changes land in the same map.
 * The step count is kept in both a field and the 'numberOfSteps' key; createStep and
 * deleteAllSteps update both. Instances come from create for a new project or from readFrom for a
 * file.
 */
package de.dalsano.dwzmodel.state;

import com.google.common.collect.Sets;

import de.dalsano.datafiles.util.JavaProperties;
import de.dalsano.dwzmodel.io.util.PropertiesUtils;
import de.dalsano.files.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.xydra.base.change.impl.memory.RevisionConstants;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;

/**
 * A wrapper around properties files in projects
 *
 *
 */
public class ProjectProperties {

	/**
	 * Holds only the step number. Each accessor builds the full key 'step.N.subKey' at call time,
	 * so a Step sees later changes to the properties.
	 */
	public class Step {

		int stepNo;

		public Step(int stepNo) {
			this.stepNo = stepNo;
		}

		public String getProp(String subKey) {
			return props.getProperty(stepKey(stepNo) + "." + subKey);
		}

		/**
		 * @return the revision of the current step
		 */
		public long getRevision() {
			// Returns -20 when 'step.N.revision' is absent.
			return PropertiesUtils.getPropertyAsLong(props, stepKey(stepNo) + "." + REVISION, -20L);
		}

		public String getSourceFileFormatName() {
			return getProp(SOURCE_FILE_FORMAT_NAME);
		}

		public long getSourceFileLastModified() {
			// Returns Long.MAX_VALUE when absent, so a missing time compares as later than any
			// real timestamp.
			return PropertiesUtils.getPropertyAsLong(props, stepKey(stepNo) + "." + SOURCE_LAST_MODIFIED, Long.MAX_VALUE);
		}

		public void setSourceFileLastModified(long utc) {
			setProp(SOURCE_LAST_MODIFIED, "" + utc);
		}

		public String getSourceFilename() {
			return getProp(SOURCE_FILENAME);
		}

		public int getStepNumber() {
			return stepNo;
		}

		public long getTargetFileLastModified() {
			// Unlike the other getters, this reads the top-level key 'targetLastModified' rather
			// than a key under 'step.N.'.
			return PropertiesUtils.getPropertyAsLong(props, TARGET_LAST_MODIFIED, Long.MAX_VALUE);
		}

		public String getTargetFilename() {
			return getProp(TARGET_FILENAME);
		}

		public void setProp(String subKey, String value) {
			assert props != null;
			props.setProperty(stepKey(stepNo) + "." + subKey, value);
		}

		public void setRevision(long revision) {
			setProp(REVISION, "" + revision);
		}

		public void setSourceFileFormatName(String sourceFormatName) {
			setProp(SOURCE_FILE_FORMAT_NAME, sourceFormatName);
		}

		public void setSourceFilename(String sourceFilename) {
			setProp(SOURCE_FILENAME, sourceFilename);
		}

		public void setTargetFilename(String TargetFilename) {
			setProp(TARGET_FILENAME, TargetFilename);
		}

		/**
		 * @return the name of the process of this step, e.g. 'ImportToKgif' or
		 *         'TransformKgif'
		 */
		public String getProcess() {
			return getProp(PROCESS);
		}

		public void setProcess(String process) {
			setProp(PROCESS, process);
		}

		/**
		 * Copies each 'step.M.x' value of the source onto 'step.N.x' here. Matching sub-keys are
		 * overwritten and other keys are kept. The marker 'step.M' is not copied, because it lacks
		 * the trailing dot.
		 */
		public void copyAllSubKeyValuesFrom(Step sourceStep) {
			Iterator<String> it = sourceStep.getKeyAsIterator();
			while (it.hasNext()) {
				String sourceKey = it.next();
				String sourceValue = sourceStep.getProp(sourceKey);
				setProp(sourceKey, sourceValue);
			}

		}

		/**
		 * @return the sub keys of this step, iterated over a snapshot of the keys
		 */
		@SuppressWarnings("synthetic-access")
		private Iterator<String> getKeyAsIterator() {
			final String keyPrefix = stepKey(this.stepNo) + ".";

			// The key set is copied first because copyAllSubKeyValuesFrom adds keys to the same
			// Properties while iterating. The trailing dot in the prefix matters: 'step.1.' keeps
			// 'step.10.x' out.
			Iterator<Object> keys = Iterators.filter(new HashSet<Object>(props.keySet()).iterator(), new IFilter<Object>() {

				@Override
				public boolean matches(Object entry) {
					return ((String) entry).startsWith(keyPrefix);
				}

			});

			Iterator<String> it = Iterators.transform(keys, new ITransformer<Object, String>() {

				@Override
				public String transform(Object in) {
					// For example, 'step.2.revision' becomes 'revision'.
					return ((String) in).substring(keyPrefix.length());
				}

			});

			return it;
		}

	}

	private static final String NUMBER_OF_STEPS = "numberOfSteps";
	public static final String PROCESS = "process";

	public static final Set<String> PROCESS_DEPRECATED = Sets.newHashSet("ImportToKgif", "TransformKgif", "SortKgif", "ValidateKgif");

	private static final String PROPERTY_KEY__HISTORY_MAX_REV = "historyMaxRev";

	private static final String PROPERTY_KEY__STORED_REV = "storedRev";

	public static final String REVISION = "revision";
	public static final String SOURCE_FILE_FORMAT_NAME = "sourceFileFormatName";
	public static final String SOURCE_FILENAME = "sourceFilename";
	public static final String SOURCE_KGIF_VERSION = "sourceKgifVersion";
	public static final String SOURCE_LAST_MODIFIED = "sourceLastModified";
	private static final String PREFIX_STEP = "step";

	public static final String TARGET_FILENAME = "targetFilename";
	public static final String TARGET_KGIF_VERSION = "targetKgifVersion";
	public static final String TARGET_LAST_MODIFIED = "targetLastModified";

	public static final String PROCESS_IMPORT = "import";

	/**
	 * historyMax must be set before storedRev because setStoredRevisionTo checks against it. In
	 * the other order, any storedRev above the default 0 would be rejected. An argument of -21 is
	 * skipped.
	 */
	public static ProjectProperties create(long storedRev, long historyMax) throws IOException {
		Properties props = new Properties();
		ProjectProperties pp = new ProjectProperties(props);
		pp.setHistoryMaxRevisionTo(historyMax);
		pp.setStoredRevisionTo(storedRev);
		return pp;
	}

	/**
	 * Returns null both when the file is missing and when no properties could be read, so callers
	 * must check.
	 */
	public static ProjectProperties readFrom(File file) throws IOException {
		if (file.exists()) {
			Properties props = FileTools.readPropertiesFromUtf8File(file);
			if (props == null) {
				return null;
			}
			return new ProjectProperties(props);
		} else {
			return null;
		}
	}

	/**
	 * Step 3, for example, gives 'step.3', the marker key whose presence getStep tests.
	 */
	private static String stepKey(int stepNo) {
		return PREFIX_STEP + "." + stepNo;
	}

	private int numberOfSteps = 0;

	private final Properties props;

	private ProjectProperties(Properties props) {
		this.props = props;
		// Seeds the counter from 'numberOfSteps', or 0 when that key is absent.
		this.numberOfSteps = getNumberOfSteps();
	}

	/**
	 * Read-only!
	 *
	 * @return number of steps in the conversion of files to files
	 */
	public int getNumberOfSteps() {
		return PropertiesUtils.getPropertyAsInt(props, NUMBER_OF_STEPS, 0);
	}

	/**
	 * @param stepNo
	 * @return the newly created step
	 */
	public Step createStep(int stepNo) {
		// The count grows by one per created step and is not derived from stepNo. For example,
		// creating only step 5 in an empty object gives numberOfSteps 1.
		Step step = getStep(stepNo);
		if (step != null) {
			throw new IllegalStateException("Step " + stepNo + " exists already");
		}
		// The empty marker value is what makes getStep find the step.
		props.setProperty(stepKey(stepNo), "");
		this.numberOfSteps++;
		props.setProperty(NUMBER_OF_STEPS, "" + this.numberOfSteps);
		return getStep(stepNo);
	}

	/**
	 * @return the highest revision number that we ever stored (= the latest we
	 *         could rollback to)
	 */
	public long getHistoryMaxRevision() {
		long defaultHistoryRev = 0L;
		return PropertiesUtils.getPropertyAsLong(props, PROPERTY_KEY__HISTORY_MAX_REV, defaultHistoryRev);
	}

	public String getProp(String key) {
		return props.getProperty(key);
	}

	/**
	 * @param stepNo
	 * @return the settings associated with the given step, or null if no such
	 *         step value exists. You can still use {@link #createStep(int)} to
	 *         create a new step.
	 */
	public Step getStep(int stepNo) {
		if (props.containsKey(stepKey(stepNo))) {
			return new Step(stepNo);
		} else {
			return null;
		}
	}

	/**
	 * @return the revision of the currently stored source (DWZ native format)
	 */
	public long getStoredRevision() {
		// Returns -30 when absent, a value setStoredRevisionTo also accepts.
		long defaultCurrentRev = -30L;
		return PropertiesUtils.getPropertyAsLong(props, PROPERTY_KEY__STORED_REV, defaultCurrentRev);
	}

	/**
	 * @param rev ignored if -21
	 */
	public void setHistoryMaxRevisionTo(long rev) {
		// Apart from -21, any value is stored, including negative ones.
		if (rev == -21L) {
			return;
		}
		setProp(PROPERTY_KEY__HISTORY_MAX_REV, "" + rev);
	}

	public void setProp(String key, String value) {
		this.props.setProperty(key, value);
	}

	/**
	 * @param rev ignored if -21; must be -30 or between 0 and the history
	 *            maximum revision
	 */
	public void setStoredRevisionTo(long rev) {
		if (rev == -21L) {
			return;
		}
		// The accepted values are -30 and 0 up to the history maximum, inclusive. With a history
		// maximum of 5, for example, 5 is stored, while 6 and -1 throw.
		if (rev != -30L && rev < 0) {
			throw new IllegalArgumentException("Revision number illegal " + rev + " (='" + RevisionConstants.getName(rev) + "')");
		}
		if (rev != -30L && rev > getHistoryMaxRevision()) {
			throw new IllegalArgumentException("Revision number larger than possible (" + getHistoryMaxRevision() + "): " + rev);
		}
		setProp(PROPERTY_KEY__STORED_REV, "" + rev);
	}

	/**
	 * Removes all steps.
	 */
	public void deleteAllSteps() {
		// remove all keys starting with 'step.*'
		Set<String> toDelete = new HashSet<>();
		// The 'step.' prefix matches both markers and sub-keys, such as 'step.3' and
		// 'step.3.process'. Keys are collected first, since removing entries while iterating the
		// live key set would break the iteration.
		for (Object keyO : props.keySet()) {
			String key = (String) keyO;
			if (key.startsWith(PREFIX_STEP + ".")) {
				toDelete.add(key);
			}
		}
		for (String key : toDelete) {
			props.remove(key);
		}
		props.remove(NUMBER_OF_STEPS);
		this.numberOfSteps = 0;
	}

	public void writeTo(File f) throws IOException {
		// Missing parent directories are created first. If that fails, the FileOutputStream
		// constructor throws an IOException.
		f.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(f)) {
			JavaProperties.storePropertiesSorted("sorted", props, fos);
		}
	}
}

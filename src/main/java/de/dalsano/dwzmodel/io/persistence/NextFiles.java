package de.dalsano.dwzmodel.io.persistence;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class NextFiles {

	public static void deleteNextFiles(File dir) {
		File[] files = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// Only regular files ending with the NEXT extension match; directories are
				// skipped.
				return new File(dir, name).isFile() && name.endsWith(DwzFileFormats.NEXT.getDefaultExtension());
			}
		});
		// listFiles returns null when dir is not a directory or cannot be read.
		if(files == null)
			return;
		for(File f : files) {
			// Failed deletions are ignored.
			f.delete();
		}
	}

	/**
	 * @param f
	 * @return the .next version of the given file; not null; we don't know
	 *         whether .next exists
	 */
	public static File getNextFile(File f) {
		// For example, "model.fst" in some directory maps to "model.fst." plus the NEXT extension
		// in the same directory.
		return new File(f.getParentFile(), f.getName() + "." + DwzFileFormats.NEXT.getDefaultExtension());
	}

	/**
	 * Delete current file, move current+".next" to current. Assume that
	 * current+".next" exists.
	 *
	 * @param currentFile
	 * @return
	 */
	public static boolean commitNextLargerFile(File currentFile) {
		assert getNextFile(currentFile).exists();

		File nextFile = getNextFile(currentFile);

		if(currentFile.exists()) {
			// not the first time - some safety checks required

			if(nextFile.length() < currentFile.length()) {
				// The ratio is computed only when next is smaller, so current is non-zero here.
				// Example: current 1000 bytes, next 850 gives 0.85 and is accepted; next 700 gives
				// 0.7 and is refused.
				double growth = (double)nextFile.length() / currentFile.length();
				if(growth < 0.8) {
					// some shrinking is tolerated, but the file is expected
					// to stay about the same size or become larger
					throw new IllegalStateException("Refusing to overwrite currente file " + currentFile.getAbsolutePath() + " ("
							+ HumanReadableText.fileSize(currentFile.length()) + ") with factor "+growth+" smaller " + "." + DwzFileFormats.NEXT.getDefaultExtension() + " file ("
							+ HumanReadableText.fileSize(nextFile.length()) + ", " + nextFile.getAbsolutePath() + ")");
				}
			}

			// From here until the move completes, no file exists under currentFile.
			currentFile.delete();
		}

		// ATOMIC_MOVE throws instead of falling back to copying when the file system cannot move
		// atomically. Failure is rethrown unchecked, so this method never returns false.
		try {
			Files.move(nextFile.toPath(), currentFile.toPath(),
					StandardCopyOption.ATOMIC_MOVE);
			return true;
		} catch(IOException e) {
			throw new RuntimeException("failed to move " + getNextFile(currentFile).getAbsolutePath() + " to " + currentFile.getAbsolutePath(), e);
		}
	}

}

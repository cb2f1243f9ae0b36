package de.dalsano.datafiles.handler;

import de.dalsano.datafiles.store.CsvStore;
import de.dalsano.datafiles.store.DataMapStoreTools;
import de.dalsano.datafiles.store.IDataMapStore;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.xydra.csv.impl.memory.CsvTable;

/**
 * Handles CSV files, using one column of a CSV table for the values.
 * 
 * 
 */
public class CsvHandler implements IDataFileHandler {

	private final String columnName;

	public CsvHandler(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public IDataMapStore read(File f) throws IOException {

		CsvStore dataMap = new CsvStore(this.columnName);
		CsvTable table = dataMap.getTable();
		table.readFrom(f);

		/*
		 * filter for which column? Use Header from first line - but how to
		 * access it? Maybe CsvTable could read line-after-line which could be
		 * wrapped by xam-scripts streaming.
		 */

		return dataMap;
	}

	@Override
	public FileFilter getFileFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(getExtension());
			}
		};
	}

	@Override
	public void write(IDataMapStore dataMap, File f) throws IOException {
		CsvStore csvStore = new CsvStore(this.columnName);
		// CsvStore casts every value to String, so copying a non-String value throws
		// ClassCastException.
		DataMapStoreTools.copy(dataMap, csvStore);
		csvStore.getTable().writeTo(f);
	}

	@Override
	public String getEncoding() {
		return "utf-8";
	}

	@Override
	public String getExtension() {
		return ".csv";
	}

}

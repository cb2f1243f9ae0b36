/*
 * Contract for writing an object to XML and reading it back through the minio writer and reader.
 */
package de.dalsano.itemset;

import org.xydra.base.minio.MiniReader;
import org.xydra.base.minio.MiniWriter;

public interface IReadWriteXml {

	void writeToXml(MiniWriter writer);

	void readFromXml(MiniReader reader);

}

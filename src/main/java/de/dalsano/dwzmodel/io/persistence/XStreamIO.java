/*
 * Reads and writes an XModel as UTF-8 XML using XStream. Both directions build their XStream
 * through the same configuration method, so element aliases and value converters used for writing
 * match those used for reading.
 */
package de.dalsano.dwzmodel.io.persistence;

import com.thoughtworks.xstream.XStream;

import de.dalsano.dwzmodel.io.import_before_kgif.StorageManager_v2_xstream;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.texthtml.text.Unicodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.xydra.base.id.RefId;
import org.xydra.base.value.impl.memory.MemoryLongValue;
import org.xydra.base.value.impl.memory.MemoryStringValue;
import org.xydra.core.model.XModel;

public class XStreamIO {

	private static XStream getConfiguredXSteam() {
		XStream xstream = new XStream();

		// After default security is set up, types under org.xydra are permitted in addition to
		// XStream's default allowed types, so model classes can be deserialized.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "org.xydra.**" });

		// reference mode for repeated objects
		xstream.setMode(1002);
		// Short aliases give long, string and id values compact element names; renaming one makes
		// files written with the old alias unreadable.
		xstream.alias("xlong", MemoryLongValue.class);
		xstream.alias("xstring", MemoryStringValue.class);
		xstream.alias("xid", RefId.class);
		xstream.registerConverter(new StorageManager_v2_xstream.LongValueConverter());
		xstream.registerConverter(new StorageManager_v2_xstream.StringValueConverter());
		xstream.registerConverter(new StorageManager_v2_xstream.IdConverter());
		return xstream;
	}

	public static XModel readXModelFromXmlXStream(File f, IoProgressReporter iop) throws IOException {
		iop.reportProgress("Streaming data in from " + f.getAbsolutePath());
		FileInputStream fis = new FileInputStream(f);

		// Closing the reader also closes the underlying file stream.
		try (InputStreamReader reader = new InputStreamReader(fis, Unicodes.UTF8)) {

			XStream xstream = getConfiguredXSteam();

			// The cast throws ClassCastException if the XML root does not deserialize to an
			// XModel.
			XModel xmodel = (XModel)xstream.fromXML(reader);

			return xmodel;
		}
	}

	public static void writeXModelToXmlXStream(XModel xmodel, File f) throws IOException {
		XStream xstream = getConfiguredXSteam();

		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		OutputStreamWriter writer = new OutputStreamWriter(fos, Unicodes.UTF8);

		xstream.toXML(xmodel, writer);
		// Closing the writer first flushes its encoded characters into the file stream before that
		// stream is closed.
		writer.close();
		fos.close();
	}

}

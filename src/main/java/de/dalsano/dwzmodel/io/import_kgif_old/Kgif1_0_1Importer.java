/*
 * Imports KGIF 1.0.1 by running KgifTransform_1_0_1__to__1_1_0 straight from the source into the
 * sink in one pass, with no temporary file, and reports itself as the KGIF_1_0_1 format.
 */
package de.dalsano.dwzmodel.io.import_kgif_old;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.impl.AbstractTransformingKgifImporter;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;

/**
 * Import KGIF 1.0.1
 *
 */
public class Kgif1_0_1Importer extends AbstractTransformingKgifImporter implements IKgifStreamImporter {
	
	@Override
	public FileFormat getFileFormat() {
		return FileFormats.KGIF_1_0_1;
	}
	@Override
	public String getLabel() {
		return "KGIF 1.0.1 Importer";
	}
	
	@Override
	public void transform(IStreamSource source, IStreamSink sink, IoProgressReporter iop) throws IOException {
		// This is the same transformer the 1.0.0 importer uses for its second pass.
		IStreamTransformer kgif101_to_110 = new KgifTransform_1_0_1__to__1_1_0();
		kgif101_to_110.transform(source, sink, iop);
	}
	
}

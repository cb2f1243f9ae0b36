/*
 * Upgrades a KGIF 1.0.0 stream to 1.1.0 in two passes joined by a temporary file:
 * KgifTransform_1_0_0__to__1_0_1 writes 1.0.1 into the temp file, then
 * KgifTransform_1_0_1__to__1_1_0 streams that file into the given sink. The inherited
 * tempFileProvider must be set before transform is called.
 */
package de.dalsano.dwzmodel.io.import_kgif_old;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.impl.AbstractTransformingKgifImporter;
import com.valtevex.kgif.io.common.impl.FileStreamSink;
import com.valtevex.kgif.io.common.impl.FileStreamSource;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.File;
import java.io.IOException;

public class Kgif1_0_0Importer extends AbstractTransformingKgifImporter implements IKgifStreamImporter {

	@Override
	public FileFormat getFileFormat() {
		return FileFormats.KGIF_1_0_0;
	}

	@Override
	public String getLabel() {
		return "KGIF 1.0.0 Importer";
	}

	@Override
	public void transform(IStreamSource source, IStreamSink sink, IoProgressReporter iop) throws IOException {
		// Checked first, so nothing is read or created when no provider is set.
		if (tempFileProvider == null) {
			throw new IllegalStateException("tempFileProvider has not been set");
		}

		// 1. transform to temp file
		IStreamTransformer kgif100_to_101 = new KgifTransform_1_0_0__to__1_0_1();
		File kgif101file = tempFileProvider.createTempFile(source.getSourceName() + ".kgif101.xml");
		FileStreamSink kgif101sink = new FileStreamSink(kgif101file);
		kgif100_to_101.transform(source, kgif101sink, iop);
		// The temp sink is closed before the file is reopened as a source, so the second pass
		// reads the finished 1.0.1 output.
		kgif101sink.close();

		// 2. stream temp file through standard transform
		FileStreamSource kgif101source = new FileStreamSource(kgif101file);
		IStreamTransformer kgif101_to_110 = new KgifTransform_1_0_1__to__1_1_0();
		kgif101_to_110.transform(kgif101source, sink, iop);
		kgif101source.close();

	}

}

/*
 * Exports a knowledge base's item set to a stream in a chosen format, leaving out every link, node
 * and property whose metadata marks it delete protected. The exporter is looked up by format,
 * configured with the filter and sink, fed by KgifItemSetWriteWithWiki, and then closed.
 */
package de.dalsano.dwzmodel.io.export_to_x;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IExportConf;
import com.valtevex.kgif.io.common.IKgifExporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.KnownKgifExporter;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReads;

import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;

import java.io.IOException;

public class ExportManager {

    /** Looks up an exporter for the file format and writes the item set to the sink */
    public static void doExportToStream(IMyBase myBase, IStreamSink sink, FileFormat fileFormat, IoProgressReporter progressReporter) throws IOException {

        IKgifExporter exporter = KnownKgifExporter.getKgifExporter(fileFormat);

        // With assertions disabled, a missing exporter is not caught here and fails with a
        // NullPointerException at setExportConf.
        assert exporter != null : "found no exporter for format '" + fileFormat + "'";

        // exclude items that are marked as "delete protected"
        exporter.setExportConf(new IExportConf() {

            // An element is skipped only when its delete-protection metadata equals exactly
            // "true"; a missing attribute or any other value keeps it.
            @Override
            public boolean shouldExport(Link link) {
                // exclude deleteProtected Links
                return !"true".equals(KgifReads.getMetadataAttribute(link.getMetadata(),
                        VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED.toString()));
            }

            @Override
            public boolean shouldExport(Node node) {
                // exclude deleteProtected Nodes
                return !"true".equals(KgifReads.getMetadataAttribute(node.getMetadata(),
                        VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED.toString()));
            }

            @Override
            public boolean shouldExport(Property property) {
                // exclude deleteProtected Properties
                return !"true".equals(KgifReads.getMetadataAttribute(property.getMetadata(),
                        VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED.toString()));
            }
        });
        // The filter and sink must be in place before writeKGIF runs, since the writer passes
        // every element through this exporter; close comes last.
        exporter.setSink(sink);
        new KgifItemSetWriteWithWiki().writeKGIF(myBase.itemSet(), exporter, "Export from www.product.example", true);
        exporter.close();
    }

}

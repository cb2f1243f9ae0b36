/*
 * Holds repairs for KGIF data. addMissingNodes builds a node for each id that links use but no
 * entity declares, tags it with a repair comment in its metadata, gives it a string label equal to
 * its id if the job asks for one, and hands it to the entity handler. repairContentType maps one
 * placeholder content type to the XML Schema string type and returns any other value unchanged.
 */
package com.valtevex.kgif.io.common.util;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.common.KgifRepairJob;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Label;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.write.KgifWrites;

import java.io.IOException;
import java.util.Set;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifRepairs {

    private static final Logger log = LoggerFactory.getLogger(KgifRepairs.class);

    /**
     * Will add the missing nodes to the given {@link IEntityHandler}.
     *
     * @param ioContext
     * @param job                  containing options
     * @param missingNodeIdStrings to add
     * @param eh                   to add nodes to
     * @see KgifRepairJob
     * @throws IOException
     */
    public static void addMissingNodes(IIoContext ioContext, KgifRepairJob job, Set<String> missingNodeIdStrings,
            IEntityHandler eh) throws IOException {
        assert missingNodeIdStrings != null;
        // An empty set returns here before the log call, so nothing is logged or reported and the
        // handler gets no call.
        if (missingNodeIdStrings.isEmpty()) {
            return;
        }
        log.info(
                "Found nodeIds used in links but not defined as entities. Auto-creating them for " + missingNodeIdStrings);
        for (String nodeIdString : missingNodeIdStrings) {
            Node node = new Node();
            node.setId(nodeIdString);
            // Without this option the created node has only its id and the repair comment.
            if (job.isCreateMissingNodeLabels()) {
                Label label = new Label();
                label.setContentType("http://www.w3.org/2001/XMLSchema#string");
                label.setContent(nodeIdString);
                node.setLabel(label);
            }
            {
                Metadata metadata = KgifWrites.createMetadata("comment",
                        "repair: added node used in links but not declared");
                node.setMetadata(metadata);
            }

            // A progress reporter is optional; when it is null the report is skipped but the node
            // is still passed to the handler.
            if (ioContext.getProcessProgressReporter() != null) {
                ioContext.getProcessProgressReporter().reportProgress("Auto-creating node '" + nodeIdString + "'");
            }
            // Nodes reach the handler in the set's iteration order; an exception from the handler
            // ends the loop, and nodes already passed stay passed.
            eh.onNode(ioContext, node);
        }
    }

    public static String repairContentType(String contentType) {
        // Calling equals on the literal means a null contentType falls through and is returned as
        // null.
        if ("vocabulary-item-dummy".equals(contentType)) {
            return "http://www.w3.org/2001/XMLSchema#string";
        }
        return contentType;
    }
}

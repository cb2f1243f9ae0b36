/*
 * Patches up input before it reaches an entity handler. For each id in a given set, it builds a
 * stub node carrying that id and a repair comment in its metadata. If the job requires labels, the
 * stub also gets a label equal to the id, and it is then passed to the handler under the parse
 * location "auto-creating nodes". A second method rewrites a single known content type value.
 */
package com.valtevex.kgif.v1_0_0.ioutils;

import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.KgifJob;
import com.valtevex.kgif.v1_0_0.gen.Label;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;
import com.valtevex.kgif.v1_0_0.write.KgifWrites;

import java.io.IOException;
import java.util.Set;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifRepairs {

	private static final Logger log = LoggerFactory.getLogger(KgifRepairs.class);

	/**
	 * Add nodes to handler based on an explicit set.
	 */
	public static void addMissingNodes(KgifJob job, Set<String> missingNodeIds, IEntityHandler eh) throws IOException {
		assert missingNodeIds!=null;
		log.info("Found nodeIds used in links but not defined as entities. Auto-creating them for "+missingNodeIds);
		for (String nodeId : missingNodeIds) {
			Node stubNode = new Node();
			stubNode.setId(nodeId);
			// The label text is the node id itself, typed as XML Schema string; for id "n7" the
			// stub gets label "n7".
			if (job.isRequireNodeLabels()) {
				Label label= new Label();
				label.setContentType("http://www.w3.org/2001/XMLSchema#string");
				label.setvalue(nodeId);
				stubNode.setLabel(label);
			}
			Metadata metadata = KgifWrites.createMetadata("comment",
					"repair: added node used in links but not declared");
			stubNode.setMetadata(metadata);
			// The handler receives stubs one by one in the set's iteration order; an empty set
			// produces no calls.
			eh.onNode("auto-creating nodes", stubNode);
		}
	}
	
	/**
	 * Null input throws NullPointerException; any value other than the one mapped string comes
	 * back unchanged.
	 */
	public static String repairContentType(String contentType) {
		if(contentType.equals("vocabulary-item-dummy"))
			return "http://www.w3.org/2001/XMLSchema#string";
		return contentType;
	}

}

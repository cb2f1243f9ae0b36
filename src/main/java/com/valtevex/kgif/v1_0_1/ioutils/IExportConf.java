package com.valtevex.kgif.v1_0_1.ioutils;

import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;

/**
 * Decides per node, link and property whether it should be written out.
 */
public interface IExportConf {

	/**
	 * Overloads are picked by the static argument type, so an Object must be cast first.
	 */
	boolean shouldExport(Node node);

	boolean shouldExport(Link link);

	boolean shouldExport(Property property);

}

/*
 * Declares separate yes-or-no predicates over nodes and over links.
 */
package com.valtevex.kgif.v1_0_0.ioutils;

import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Node;

public interface IExportConf {

	boolean shouldExport(Node node);

	boolean shouldExport(Link link);

}

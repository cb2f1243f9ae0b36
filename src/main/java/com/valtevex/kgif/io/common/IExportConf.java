/*
 * Decides, separately for each link, node and property, whether that entity should be written by
 * an export.
 */
package com.valtevex.kgif.io.common;

import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

public interface IExportConf {
    
    boolean shouldExport(Link link);

    boolean shouldExport(Node node);

    boolean shouldExport(Property property);

}

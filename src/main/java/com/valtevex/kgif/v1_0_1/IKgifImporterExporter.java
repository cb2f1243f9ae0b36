package com.valtevex.kgif.v1_0_1;

/**
 * Common part of the KGIF 1.0.1 importers and exporters; the same as in 1.0.0.
 */
public interface IKgifImporterExporter extends com.valtevex.kgif.v1_0_0.IKgifImporterExporter {
}

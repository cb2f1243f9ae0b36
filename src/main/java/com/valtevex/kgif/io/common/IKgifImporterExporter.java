/*
 * Shared base of importers and exporters: each reports the file format it handles, and the string
 * constants name metadata keys and their values, such as identifier semantics and source, label
 * source, namespace prefixes, RDF datatype, language tag and alternative label, and source file
 * name and format.
 */
package com.valtevex.kgif.io.common;

import com.valtevex.kgif.io.FileFormat;

public interface IKgifImporterExporter {

    enum IdSemantics {
        bnode, uri
    }

    String ID_SEMANTICS = "id-semantics";
    /**
     * These two values equal the names of the IdSemantics constants, so IdSemantics.valueOf turns
     * either string into its constant.
     */
    String ID_SEMANTICS__RDF_BLANK_NODE = "bnode";
    String ID_SEMANTICS__URI = "uri";

    String ID_SOURCE = "id-source";

    String ID_SOURCE__GENERATED = "generated";

    String ID_SOURCESYNTAX = "id-sourceSyntax";

    String LABEL_SOURCE = "label-source";
    String LABEL_SOURCE__IMPORT = "import";
    String LABEL_SOURCE__GENERATED = "generated";

    String METADATA_PREFIX_NAMESPACE = "namespace-";

    String RDF_DATATYPE_URI = "rdf-dataTypeUri";

    String RDF_LANGUAGE_TAG = "rdf-langTag";

    String RDF_ALTERNATIVE_LABEL = "rdf-alternativeLabel";

    String FILE_ATTRIBUTE_SOURCEFILE = "sourceFilename";

    String FILE_ATTRIBUTE_SOURCEFORMAT = "sourceFormat";

    FileFormat getFileFormat();

}

/*
 * An immutable pair of strings naming a KGIF schema version number and its release date.
 */
package com.valtevex.kgif.io;

public class KgifMeta {
    private final String schemaVersionNumber;
    private final String schemaVersionDate;

    public KgifMeta(String schemaVersionNumber, String schemaVersionDate) {
        this.schemaVersionNumber = schemaVersionNumber;
        this.schemaVersionDate = schemaVersionDate;
    }

    @Override
    public String toString() {
        // For example, version "1.1.0" with date d prints as "KGIF 1.1.0 schema from d".
        return "KGIF " + this.schemaVersionNumber + " schema from " + this.schemaVersionDate;
    }

    /**
     * @return the schemaVersionNumber
     */
    public String getSchemaVersionNumber() {
        return this.schemaVersionNumber;
    }

    /**
     * @return the schemaVersionDate
     */
    public String getSchemaVersionDate() {
        return this.schemaVersionDate;
    }

}

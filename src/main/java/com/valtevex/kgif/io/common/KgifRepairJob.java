/*
 * Holds two repair switches, both off by default: enforcing valid XML 1.0 text, and creating node
 * labels that are missing; only plain getters and setters.
 */
package com.valtevex.kgif.io.common;

public class KgifRepairJob {

    private boolean enforceValidXML10 = false;
    private boolean createMissingNodeLabels = false;

    public boolean isEnforceValidXML10() {
        return enforceValidXML10;
    }

    public boolean isCreateMissingNodeLabels() {
        return createMissingNodeLabels;
    }

    public void setEnforceValidXML10(boolean enforceValidXML10) {
        this.enforceValidXML10 = enforceValidXML10;
    }

    public void setCreateMissingNodeLabels(boolean createMissingNodeLabels) {
        this.createMissingNodeLabels = createMissingNodeLabels;
    }

}

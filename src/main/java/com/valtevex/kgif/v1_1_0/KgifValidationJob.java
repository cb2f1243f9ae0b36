/*
 * Mutable settings for KGIF validation, with two independent strictness flags that are both off by
 * default: requiring node labels, and requiring that ids be used only with entities.
 */
package com.valtevex.kgif.v1_1_0;

public class KgifValidationJob {

  private boolean requireNodeLabels = false;

  private boolean requireUseOnlyIdsWithEntities = false;

  public boolean isRequireNodeLabels() {
    return requireNodeLabels;
  }

  public boolean isRequireUseOnlyIdsWithEntities() {
    return requireUseOnlyIdsWithEntities;
  }

  public void setRequireNodeLabels(boolean requireNodeLabels) {
    this.requireNodeLabels = requireNodeLabels;
  }

  public void setRequireUseOnlyIdsWithEntities(boolean requireUseOnlyIdsWithEntities) {
    this.requireUseOnlyIdsWithEntities = requireUseOnlyIdsWithEntities;
  }
}

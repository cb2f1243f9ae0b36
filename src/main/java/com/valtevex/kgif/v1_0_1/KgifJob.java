package com.valtevex.kgif.v1_0_1;

import com.valtevex.kgif.v1_1_0.KgifValidationJob;

/**
 * Validation options for KGIF 1.0.1; the same options as in 1.1.0.
 */
public class KgifJob extends KgifValidationJob {
}

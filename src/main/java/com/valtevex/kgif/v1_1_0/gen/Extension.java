package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * JAXB binding of {@code <extension>} in metadata; its content is not read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Extension {
}

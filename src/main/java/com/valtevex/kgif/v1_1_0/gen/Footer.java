package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of {@code <footer>}, written after the graph; it carries no data.
 */
@XmlRootElement(name = "footer")
@XmlAccessorType(XmlAccessType.FIELD)
public class Footer {
}

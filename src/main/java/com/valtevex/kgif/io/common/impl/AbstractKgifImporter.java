/*
 * Base importer holding a KGIF metadata object that can be set and read back; it stays null until
 * set.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.KgifMeta;
import com.valtevex.kgif.io.common.IKgifStreamImporter;

public abstract class AbstractKgifImporter implements IKgifStreamImporter {

	private KgifMeta   kgifMeta;

	public void setKgifMeta(KgifMeta kgifMeta) {
		this.kgifMeta = kgifMeta;
	}

	public KgifMeta getKgifMeta() {
        return this.kgifMeta;
    }


}

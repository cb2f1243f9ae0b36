package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.fact.impl.mem.MemoryCTriple;

import java.io.Serializable;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.index.query.ITriple;

/**
 * TODO
 * <p>
 * define XTriple, where s,p,o are instances of XId. Make this class extend
 * ICTriple<XId,XId,XId>
 */
public interface CTriple extends ITriple<XId, XId, XId>, ICanDebug, CEntity,
		Serializable {

	/**
	 * Sentinel id and triple used instead of null; both are shared constants.
	 */
	XId NULL_ID = XX.toId("__null");
	/**
	 * One shared instance, so identity checks against it are possible.
	 */
	CTriple NULL_TRIPLE = new MemoryCTriple(NULL_ID, NULL_ID, NULL_ID);

	public XId s();

	public XId p();

	public XId o();

}

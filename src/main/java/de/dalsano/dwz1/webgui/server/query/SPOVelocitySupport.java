/*
 * Builds the model for a subject-predicate-object query page, where a null id in any position
 * means "any". create resolves each position from either a raw id string or an item name. The
 * constructor stores the three ids, sets the title to the query text, and picks state "index" when
 * all three are open or "do" otherwise. The template then reads display strings through getS, getP
 * and getO, and iterates getResults, which asks the current base's inference model for matching
 * triples.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

/**
 * A support class for the velocity template for a subject-predicate-object
 * query view.
 * 
 */
public class SPOVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(SPOVelocitySupport.class);

	/**
	 * A non-empty id string other than "*" takes precedence over the name. Otherwise a non-empty
	 * name other than "*" is looked up. For example ("", "foo") looks up foo, while ("*", "*") and
	 * (null, null) both give null. The base's read lock is released in finally even if the lookup
	 * throws.
	 */
	private static XId chooseAndGetId(String idStr, String name) {
		log.trace("idStr='" + idStr + "' name='" + name + "'");
		XId id = null;
		if(idStr != null && idStr.length() != 0 && !idStr.equals("*")) {
			DWZ dwz = DWZ.get();
			id = DwzModel.toRawId(idStr);
		} else if(name != null && name.length() > 0) {
			if(name.equals("*"))
				return null;
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
			try {
				id = MyBases.getItemIdByName(ModuleManager.get().getMyBase(), name);
			} finally {
				ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
			}
		}
		return id;
	}

	public static SPOVelocitySupport create(IRestlessContext ctx, String sIdStr, String pIdStr, String oIdStr, String sName, String pName, String oName) {

		XId sId = chooseAndGetId(sIdStr, sName);
		XId pId = chooseAndGetId(pIdStr, pName);
		XId oId = chooseAndGetId(oIdStr, oName);

		Personalisation p13n = ModuleManager.get().getPersonalisation();
		SPOVelocitySupport velocitySupport = new SPOVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), sId, pId, oId);

		return velocitySupport;
	}

	/**
	 * Returns "*" both for a null id and for an id with no item in the base's item set, so an
	 * unknown id shows like an open position.
	 */
	private static String toString(XId id) {
		if(id == null)
			return "*";
		IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(id);
		if(item == null)
			return "*";
		return item.getDisplayString();

	}

	private final XId oId;

	private final XId pId;

	private final XId sId;

	/**
	 * The ids must be assigned before setTitle, because getQuery reads them through getS, getP and
	 * getO.
	 */
	public SPOVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId, XId sId, XId pId, XId oId) {
		super(p13n, messagePackages, requestId, "query", "spo", false);
		this.sId = sId;
		this.pId = pId;
		this.oId = oId;
		setTitle(getQuery());
		if(isQueryAll()) {
			setState("index");
		} else {
			setState("do");
		}
	}

	public String getO() {
		return toString(this.oId);
	}

	public String getP() {
		return toString(this.pId);
	}

	public String getQuery() {
		// For example, a subject shown as Alice with predicate and object open gives
		// "(Alice,*,*)".
		return "(" + getS() + "," + getP() + "," + getO() + ")";
	}

	public Iterator<ITriple<XId, XId, XId>> getResults() {
		// The stored ids are passed through unchanged, so an open position reaches getTriples as
		// null.
		Iterator<ITriple<XId, XId, XId>> result = ModuleManager.get().getMyBase().infModel()
				.getTriples(this.sId, this.pId, this.oId);
		return result;
	}

	public String getS() {
		return toString(this.sId);
	}

	/**
	 * True only when all three positions are null; the constructor then uses state "index".
	 */
	private boolean isQueryAll() {
		return this.sId == null && this.pId == null && this.oId == null;
	}
}

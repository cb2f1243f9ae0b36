/*
 * Holds one caption entry: a fixed visual type plus a JON map where the label, linked id, type
 * number and CSS class live under JsonFields keys. Setters write strings into that map and getters
 * read them back.
 */
package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.JsonFields;
import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.visual.ICaptionEntry;
import de.dalsano.json.JON;

import org.xydra.base.Base;
import org.xydra.base.XId;

public class CaptionEntry implements ICaptionEntry {

	private final VisualType visualType;
	private final JON jon = JON.create();

	public CaptionEntry(VisualType visualType) {
		this.visualType = visualType;
	}

	@Override
	public VisualType getVisualType() {
		return this.visualType;
	}

	@Override
	public void setLabel(final String label) {
		this.jon.putString(JsonFields.LABEL, label);
	}

	@Override
	public void setLinkedId(final XId xid) {
		// A null xid throws a NullPointerException here. The id is kept as its string form and
		// parsed back in getLinkedId.
		this.jon.putString(JsonFields.XID, xid.toString());
	}

	@Override
	public int getTypeNumber() {
		// No setter in this class writes the type number or the CSS class. They exist only if
		// written into the map returned by getJON.
		return this.jon.getInt(JsonFields.TYPENUMBER);
	}

	@Override
	public String getLabel() {
		return this.jon.getString(JsonFields.LABEL);
	}

	@Override
	public String getCssString() {
		return this.jon.getString(JsonFields.CLAZZ);
	}

	@Override
	public XId getLinkedId() {
		String id = this.jon.getString(JsonFields.XID);
		// If the key is absent, this returns null instead of passing null to Base.toId.
		if(id == null) {
			return null;
		}
		return Base.toId(id);
	}

	@Override
	public JON getJON() {
		return this.jon;
	}

}

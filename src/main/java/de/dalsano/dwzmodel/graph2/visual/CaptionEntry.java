/*
 * Holds one caption entry for a visual type, with its labels, an optional CSS class, an optional
 * linked item id and a type number, and turns it into a JON object. Labels build up through the
 * constructor and addLabel. getJON writes them in one of two forms, chosen by the visual type.
 */
package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.json.JON;

import java.util.ArrayList;
import java.util.List;

import org.xydra.base.XId;

public class CaptionEntry {
	private String cssString;

	@Override
	public String toString() {
		return "CaptionEntry [cssString=" + this.cssString + ", labels=" + this.labels + ", typeNumber=" + this.typeNumber + ", visualType="
				+ this.visualType + ", xid=" + this.xid + "]";
	}

	private final List<String> labels = new ArrayList<String>();

	private int typeNumber;

	private final VisualType visualType;

	private XId xid;

	public CaptionEntry(VisualType visualType, String label) {
		this.labels.add(label);
		this.visualType = visualType;
	}

	public String getCssString() {
		return this.cssString;
	}

	/**
	 * The type key is the lowercased visual type name. A Link entry writes only its first label as
	 * "label". Any other entry must be a Node and writes all labels as a "labels" array. "class"
	 * and "xid" are left out when null. "typenumber" is always written and is 0 unless set.
	 */
	public JON getJON() {
		JON jon = JON.create();
		jon.putString("type", this.visualType.toString().toLowerCase());
		if(this.visualType == VisualType.Link) {
			jon.putString("label", getLabels().get(0));
		} else {
			assert this.visualType == VisualType.Node;
			JON jonLabels = jon.goTo("labels");
			jonLabels.setTypeAsArray();
			jonLabels.add(getLabels());
		}
		if(getCssString() != null) {
			jon.putString("class", getCssString());
		}
		if(getLinkedId() != null) {
			jon.putString("xid", getLinkedId().toString());
		}
		jon.putInt("typenumber", getTypeNumber());
		return jon;
	}

	public List<String> getLabels() {
		return this.labels;
	}

	public XId getLinkedId() {
		return this.xid;
	}

	public int getTypeNumber() {
		return this.typeNumber;
	}

	public VisualType getVisualType() {
		return this.visualType;
	}

	public void addLabel(String label) {
		this.labels.add(label);
	}

	public void setLinkedId(XId xid) {
		this.xid = xid;
	}

	public void setTypeNumber(int typeNumber) {
		this.typeNumber = typeNumber;
	}

}

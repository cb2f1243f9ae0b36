/*
 * Holds the tag cloud filter settings for one request and renders the cloud for the current base
 * through DwzModel. The setters parse optional URL parameters into the shared frequency range, tag
 * count and built-in flag, and getTagCloud reads these fields when called, so they must be set
 * before the page renders.
 */
package de.dalsano.dwz1.webgui.server.tagcloud;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.p13n.shared.Personalisation;

import org.xydra.index.impl.IntegerRange;
import org.xydra.restless.RestlessUtils;

public class TagCloudVelocitySupport extends DwzBaseVelocitySupport {
	
	/**
	 * Starts from 0 to Integer.MAX_VALUE, so an unset minimum or maximum leaves that side open;
	 * setMinFreq and setMaxFreq change its ends in place.
	 */
	private final IntegerRange freqRange = new IntegerRange(0, Integer.MAX_VALUE);
	/**
	 * Stays -1 unless a tag number parameter is given, and is passed to getTagCloud unchanged.
	 */
	private int tagNumber = -1;
	private boolean showBuiltIns;
	
	public TagCloudVelocitySupport(TagCloudResource shellResource, Personalisation p13n, String[] messagePackages,
	        String requestId, Router router, String action) {
		super(p13n, messagePackages, requestId, "tagcloud", action, false);
	}
	
	public String getTagCloud() {
		return DwzModel.getTagCloud(getMyBase(), isShowBuiltIns(), this.freqRange, this.tagNumber);
	}
	
	public void setMinFreq(String minFreq) {
		// An absent parameter leaves the current start untouched rather than resetting it.
		if(RestlessUtils.isUrlParameterSet(minFreq)) {
			this.freqRange.setStart(RestlessUtils.getUrlParameterAsInt(minFreq));
		}
	}
	
	public void setMaxFreq(String maxFreq) {
		if(RestlessUtils.isUrlParameterSet(maxFreq)) {
			this.freqRange.setEnd(RestlessUtils.getUrlParameterAsInt(maxFreq));
		}
	}
	
	public void setDesiredTagNumber(String tagNumber) {
		if(RestlessUtils.isUrlParameterSet(tagNumber)) {
			this.tagNumber = RestlessUtils.getUrlParameterAsInt(tagNumber);
		}
	}
	
	public IntegerRange getFreqRange() {
		return this.freqRange;
	}
	
	public int getTagNumber() {
		return this.tagNumber;
	}
	
	public void setShowBuiltIns(boolean b) {
		this.showBuiltIns = b;
	}
	
	public boolean isShowBuiltIns() {
		return this.showBuiltIns;
	}
}

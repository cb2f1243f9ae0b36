/*
 * Hands out ByteBasedIdImpl instances, creating at most one per distinct string and reusing it
 * afterwards.
 */
package de.dalsano.cmodel.value.impl;

import java.util.HashMap;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.XIdProvider;
import org.xydra.base.id.BaseStringIDProvider;

public class ByteBasedIdProvider extends BaseStringIDProvider implements XIdProvider {
	
	private final Map<String,XId> allIds = new HashMap<>();
	
	@Override
	protected XId createInstance(final String string) {
		// This check runs only when assertions are enabled.
		assert BaseStringIDProvider.isValidId(string) : "Found invalid id '"
		        + string + "'";
		
		// Checking the map first means equal strings always get the same object.
		XId id = this.allIds.get(string);
		if(id == null) {
			id = new ByteBasedIdImpl(string);
			this.allIds.put(string, id);
		}
		return id;
	}
	
}

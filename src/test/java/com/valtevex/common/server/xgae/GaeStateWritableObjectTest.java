package com.valtevex.common.server.xgae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.appengine.api.datastore.Entity;

import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.xgae.gaeutils.GaeTestfixer;

/**
 * A xydra object kept in the properties of one App Engine entity.
 */
public class GaeStateWritableObjectTest {

	@Test
	public void storesFieldsInTheEntityAndReadsThemBack() {
		// Sets up the App Engine test helper on this thread before the Entity is made.
		GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
		// All fields live in this one entity. Every view made over it shares them, with no
		// datastore write in between.
		Entity entity = new Entity("obj", "o1");
		GaeStateWritableObject object = new GaeStateWritableObject(Base.toId("r"), Base.toId("m"), Base.toId("o1"), entity);
		XId name = Base.toId("name");
		GaeStateWritableObject.GaeStateWritableField field = object.createField(name);
		assertTrue(field.isEmpty());
		// a field made without a value is found, in both views
		assertNotNull(object.getField(name));
		assertNotNull(new GaeStateReadableObject(Base.toId("r"), Base.toId("m"), Base.toId("o1"), entity).getField(name));
		// setValue returns whether the value changed: true the first time, false for the same
		// value again.
		assertTrue(field.setValue(XV.toValue("Alice")));
		assertFalse(field.setValue(XV.toValue("Alice")));

		// a second view of the same entity sees the field
		GaeStateReadableObject read = new GaeStateReadableObject(Base.toId("r"), Base.toId("m"), Base.toId("o1"), entity);
		assertEquals(XV.toValue("Alice"), read.getField(name).getValue());
		assertEquals(name, read.iterator().next());

		// true because the field existed. The readable view made earlier sees it gone.
		assertTrue(object.removeField(name));
		assertFalse(read.hasField(name));
	}

}

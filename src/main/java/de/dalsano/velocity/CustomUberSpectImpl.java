package de.dalsano.velocity;

import java.lang.reflect.Field;

import org.apache.velocity.util.introspection.Info;
import org.apache.velocity.util.introspection.UberspectImpl;
import org.apache.velocity.util.introspection.VelPropertyGet;

/**
 * Velocity's introspection, which reads $a.b over getters, get(String) and maps; where that finds
 * nothing it also reads a public field b (e.g. FileVelocitySupport.copyResult and its targetName).
 */
public class CustomUberSpectImpl extends UberspectImpl {
	
	@Override
	public VelPropertyGet getPropertyGet(final Object obj, final String identifier, final Info i)
	        throws Exception {
		VelPropertyGet get = super.getPropertyGet(obj, identifier, i);
		// A getter, get(String) or map entry that Velocity finds wins over a field. A null object
		// has no class to look up a field on.
		if (get != null || obj == null) {
			return get;
		}
		final Field field;
		try {
			// getField sees only public fields, inherited ones included. Any other field leaves
			// $a.b unresolved.
			field = obj.getClass().getField(identifier);
		} catch (NoSuchFieldException e) {
			return null;
		}
		return new VelPropertyGet() {
			
			@Override
			public Object invoke(final Object o) throws Exception {
				return field.get(o);
			}
			
			@Override
			public boolean isCacheable() {
				return true;
			}
			
			@Override
			public String getMethodName() {
				return field.getName();
			}
		};
	}
	
}

package de.dalsano.itemset;

/**
 * Type of an entity.
 *
 */
public enum EntityType {

	/** entity is an item */
	Item,

	/** entity is a property */
	Property,

	/** entity is a statement */
	Statement;

	/**
	 * @param entity
	 * @return the {@link EntityType} of the given 'entity'.
	 */
	public static EntityType getType(IEntity entity) {
		// Checked in this order, so an entity implementing several interfaces is reported as Item
		// first, then Property.
		if(entity instanceof IItem) {
			return Item;
		}
		if(entity instanceof IProperty) {
			return Property;
		}
		if(entity instanceof IStatement) {
			return Statement;
		}
		// Any entity that is none of the three, and also null, ends here.
		throw new AssertionError("Unknown entity type " + entity);
	}

}

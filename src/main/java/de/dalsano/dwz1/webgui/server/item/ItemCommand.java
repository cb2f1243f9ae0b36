package de.dalsano.dwz1.webgui.server.item;

/**
 * Enum for the current action on an item
 */
public enum ItemCommand {

	/**
	 * Print raw content of item as text/plain
	 */
	raw,

	/**
	 * View item (may render its content if it is a note)
	 */
	view,

	/**
	 * Edit item: If it is a note, free text editing mode; otherwise show editing form
	 */
	edit,

	/**
	 * follow, post-function to edit item as note
	 */
	content,

	/**
	 * follow, post/delete-function to delete item
	 */
	delete,

	/**
	 * The kinds below have no documented behaviour of their own in this enum; they only name the
	 * current action.
	 */
	relation,

	property,

	properties,

	attribute,

	attributes,

}

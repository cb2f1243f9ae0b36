package de.dalsano.velocity;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;

/**
 * The model of one rendering: {@link VelocityManager#toMap(IVelocitySupport)} turns it into the
 * template context.
 */
public interface IVelocitySupport {
	
	/**
	 * @return what templates see as $data
	 */
	Object getDataForContext();
	
	/**
	 * @return what templates see as $debug.data in server debug mode; may be null
	 */
	Object getDebugDataForContext();
	
	/**
	 * @return selects template variants and message bundles
	 */
	Personalisation getPersonalisation();
	
	/**
	 * @return the packages whose Msg bundles are loaded for $msg; may be null
	 */
	String[] getMessagePackages();
	
	/**
	 * @return true if the merged template output is Markdown, to be rendered to HTML
	 */
	boolean interpretMarkdown();
	
	/**
	 * Called before {@link #getDataForContext()}, with the bundle templates see as $msg.
	 * 
	 * @param personalisedMessageBundle may be null
	 */
	void setPersonalisedMessageBundle(PersonalisedMessageBundle personalisedMessageBundle);
	
}

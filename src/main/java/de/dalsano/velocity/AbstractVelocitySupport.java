package de.dalsano.velocity;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;

/**
 * Base of {@link IVelocitySupport}s: keeps the personalisation and the message bundle, has no debug
 * data and no Markdown. Subclasses supply the data and the message packages.
 */
public abstract class AbstractVelocitySupport implements IVelocitySupport {
	
	/**
	 * Fixed at construction. The message bundle stays null until VelocityManager sets it.
	 */
	protected final Personalisation p13n;
	
	/** set by {@link VelocityManager} before the data is asked for */
	protected PersonalisedMessageBundle personalisedMessageBundle;
	
	public AbstractVelocitySupport(final Personalisation p13n) {
		this.p13n = p13n;
	}
	
	@Override
	public Object getDebugDataForContext() {
		// Null by default. Subclasses with debug data override this.
		return null;
	}
	
	@Override
	public Personalisation getPersonalisation() {
		return this.p13n;
	}
	
	@Override
	public boolean interpretMarkdown() {
		// Markdown is off by default. Subclasses override this to turn it on.
		return false;
	}
	
	@Override
	public void setPersonalisedMessageBundle(final PersonalisedMessageBundle personalisedMessageBundle) {
		this.personalisedMessageBundle = personalisedMessageBundle;
	}
	
}

/*
 * Carries per-request data for rendering pages through the Velocity support layer: the
 * personalisation passed to the superclass, the message packages, a request id, a markdown flag
 * and a message bundle set after construction. Templates can read the request id and the runtime
 * instance id through its getters.
 */
package com.valtevex.common.server.util;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;
import de.dalsano.velocity.AbstractVelocitySupport;
import de.dalsano.velocity.IVelocitySupport;

import org.xydra.annotations.Template;
import org.xydra.store.XydraRuntime;

public class BasePageVelocitySupport extends AbstractVelocitySupport implements IVelocitySupport {
	
	private final String[] messagePackages;
	
	private final String requestId;

	private final boolean interpretMarkdown;

	public BasePageVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId, boolean interpretMarkdown) {
		super(p13n);
		this.messagePackages = messagePackages;
		this.requestId = requestId;
		this.interpretMarkdown = interpretMarkdown;
	}
	
	@Override
	public Object getDataForContext() {
		// The object itself is handed over as context data, not a separate map.
		return this;
	}
	
	@Override
	public Object getDebugDataForContext() {
		return null;
	}
	
	@Override
	public Personalisation getPersonalisation() {
		// p13n is the inherited field filled by the super(p13n) call in the constructor.
		return this.p13n;
	}
	
	@Override
	public String[] getMessagePackages() {
		return this.messagePackages;
	}

	/**
	 * @return a requestId that should be logged with the request for
	 *         tracking/debugging
	 */
	@Template("requestId for tracking/debugging")
	public String getRequestId() {
		return this.requestId;
	}
	
	/**
	 * @return the instanceId of this XydraRuntime
	 */
	@Template("Xydra instance ID")
	public String getInstanceId() {
		return XydraRuntime.getInstanceId();
	}

	/**
	 * Stored by setPersonalisedMessageBundle and not read in this class; it stays null until that
	 * setter is called.
	 */
	protected PersonalisedMessageBundle personalisedMessageBundle;

	@Override
	public boolean interpretMarkdown() {
		return interpretMarkdown;
	}

	@Override
	public void setPersonalisedMessageBundle(PersonalisedMessageBundle b) {
		this.personalisedMessageBundle = b;
	}

}

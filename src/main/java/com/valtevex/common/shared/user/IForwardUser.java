/*
 * Extends the viral-user contract with an offer id, a public name and a secret key, each as a
 * getter/setter pair.
 */
package com.valtevex.common.shared.user;

import org.xydra.base.XId;

public interface IForwardUser extends IViralUser {

	public XId getOfferId();

	public void setOfferId(XId offerId);

	public String getPublicName();

	public void setPublicName(String publicName);

	public String getSecretKey();

	public void setSecretKey(String secretKey);

}

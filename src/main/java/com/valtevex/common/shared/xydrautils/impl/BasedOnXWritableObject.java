package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;

/**
 * Follows the same pattern as the model wrapper: the writable object also serves as the inherited
 * readable object.
 */
public class BasedOnXWritableObject extends BasedOnXReadableObject implements IBasedOnXWritableObject {

    private static final long serialVersionUID = 9214135195087574094L;

    protected XId actorId;

    private XWritableObject writableObject;

    /**
     * DON'T USE THIS CONSTRUCTOR. It is only necessary for serialization!
     **/
    protected BasedOnXWritableObject() {
    }

    public BasedOnXWritableObject(IBasedOnXWritableObject proto) {
        this(proto.getXWritableObject(), proto.getActorId());
    }

    /**
     * @param xo the wrapped object, also used as the readable object
     * @param actorId the acting actor
     */
    public BasedOnXWritableObject(XWritableObject xo, XId actorId) {
        super();
        this.writableObject = xo;
        this.actorId = actorId;
        // Points the inherited readable view at the same object as the writable one.
        readableObject = writableObject;
    }

    @Override
    public XWritableObject getXObject() {
        // getXObject and getXWritableObject return the same writable object.
        return writableObject;
    }

    @Override
    public XId getActorId() {
        return actorId;
    }

    @Override
    public XWritableObject getXWritableObject() {
        return writableObject;
    }

}

package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXWritableModel;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableModel;

/**
 * The writable model and the inherited readable model point to the same instance, so the inherited
 * equals, hashCode, getId and getAddress act on the writable model.
 */
public class BasedOnXWritableModel extends BasedOnXReadableModel implements IBasedOnXWritableModel {

    private static final long serialVersionUID = 3409391440761110179L;

    protected XId actorId;

    protected XWritableModel writableModel;

    /**
     * DON'T USE THIS CONSTRUCTOR. It is only necessary for serialization!
     **/
    protected BasedOnXWritableModel() {
        super();
    }

    public BasedOnXWritableModel(IBasedOnXWritableModel proto) {
        this(proto.getXWritableModel(), proto.getActorId());
    }

    /**
     * @param xm the wrapped model, also used as the readable model
     * @param actorId the acting actor
     */
    public BasedOnXWritableModel(XWritableModel xm, XId actorId) {
        super();
        this.writableModel = xm;
        this.actorId = actorId;
        // Must mirror writableModel, because the getters inherited from the parent read this
        // field.
        readableModel = writableModel;
    }

    @Override
    public XWritableModel getXWritableModel() {
        return writableModel;
    }

    @Override
    public XId getActorId() {
        return actorId;
    }

    public void setWritableModel(XWritableModel model) {
        this.writableModel = model;
        // Updated together with writableModel so that both fields keep pointing at one model.
        readableModel = model;
    }

    public void setActorId(XId actorId) {
        this.actorId = actorId;
    }
}

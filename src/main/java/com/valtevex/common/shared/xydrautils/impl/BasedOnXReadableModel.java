package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXReadableModel;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableModel;

public class BasedOnXReadableModel implements IBasedOnXReadableModel {

    private static final long serialVersionUID = 3409391440761110179L;

    protected XReadableModel readableModel;

    /**
     * DON'T USE THIS CONSTRUCTOR. It is only necessary for serialization!
     **/
    protected BasedOnXReadableModel() {
    }

    public BasedOnXReadableModel(IBasedOnXReadableModel proto) {
        // Stores the proto's model reference itself, so both wrappers share one model instance and
        // compare equal.
        readableModel = proto.getXWritableModel();
    }

    /**
     * @param xm the wrapped model
     * @param actorId not used by this class
     */
    public BasedOnXReadableModel(XReadableModel xm, XId actorId) {
        super();
        readableModel = xm;
    }

    @Override
    public boolean equals(Object other) {
        // Equality looks only at the wrapped models, so wrappers of different subclasses around
        // the same model are equal; this matches hashCode, which also uses only the model.
        return other instanceof IBasedOnXReadableModel ? this.readableModel.equals(((IBasedOnXReadableModel) other)
                .getXWritableModel()) : false;
    }

    @Override
    public XAddress getAddress() {
        return readableModel.getAddress();
    }

    @Override
    public XId getId() {
        return readableModel.getId();
    }

    @Override
    public XReadableModel getXWritableModel() {
        return readableModel;
    }

    @Override
    public int hashCode() {
        return readableModel.hashCode();
    }

}

package com.valtevex.common.shared.xydrautils;

import org.xydra.annotations.Template;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;

/**
 * A {@link IBasedOnXWritableObject} is just a simple pegging interface. It uses
 * delegation pattern, and only delegates calls to the {@link XWritableObject}.
 */
public interface IBasedOnXWritableObject extends IBasedOnXReadableObject,
        IBasedOnXWritableEntity {
    /**
     * @return the id of this object
     */
    @Override
    @Template("Unique ID")
    XId getId();

    /**
     * Re-declared to merge the readable-object and writable-entity contracts.
     */
    @Override
    XAddress getAddress();

    /**
     * provides a {@link XWritableObject}
     * 
     * @return the wrapped {@link XWritableObject}
     */
    XWritableObject getXWritableObject();

    /**
     * Declared by both parents; overriding here settles one signature.
     */
    @Override
    XId getActorId();
}

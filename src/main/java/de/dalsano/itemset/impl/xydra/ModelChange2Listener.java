/*
 * Listens for model, object, field and transaction events of a Xydra model and forwards the events
 * it accepts to a single IChangeListener. Model, object and field events that are part of a
 * transaction are dropped, and transaction events are forwarded whole. Nothing is forwarded before
 * startListeningOn, and stopListening only turns off a flag, so the listener stays registered on
 * the model and ignores what follows.
 */
package de.dalsano.itemset.impl.xydra;

import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XModelEvent;
import org.xydra.base.change.XObjectEvent;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.core.change.XFieldEventListener;
import org.xydra.core.change.XModelEventListener;
import org.xydra.core.change.XObjectEventListener;
import org.xydra.core.change.XTransactionEventListener;
import org.xydra.core.model.XModel;

/**
 * I listen to the model, object, field and transaction events of a
 * {@link XModel} and forward them to my listener. Events that are part of a
 * transaction are only forwarded as the transaction event.
 */
public class ModelChange2Listener implements XModelEventListener,
        XObjectEventListener, XFieldEventListener, XTransactionEventListener {

    /**
     * False until startListeningOn, so events that arrive before then are dropped.
     */
    private boolean isListening;
    private final IChangeListener changeListener;

    public ModelChange2Listener(IChangeListener changeListener) {
        assert changeListener != null;
        this.changeListener = changeListener;
    }

    @Override
    public void onChangeEvent(XFieldEvent event) {
        if (!this.isListening) {
            return;
        }
        // Events that are part of a transaction are dropped here; the model and object handlers
        // below do the same.
        if (event.inTransaction()) {
            return;
        }
        this.changeListener.onEvent(event);
    }

    @Override
    public void onChangeEvent(XModelEvent event) {
        if (!this.isListening) {
            return;
        }
        if (event.inTransaction()) {
            return;
        }
        this.changeListener.onEvent(event);
    }

    @Override
    public void onChangeEvent(XObjectEvent event) {
        if (!this.isListening) {
            return;
        }
        if (event.inTransaction()) {
            return;
        }
        this.changeListener.onEvent(event);
    }

    @Override
    public void onChangeEvent(XTransactionEvent event) {
        if (!this.isListening) {
            return;
        }
        // Transaction events are forwarded even though they group other events.
        this.changeListener.onEvent(event);
    }

    public void startListeningOn(XModel xmodel) {
        xmodel.addListenerForModelEvents(this);
        xmodel.addListenerForObjectEvents(this);
        xmodel.addListenerForFieldEvents(this);
        xmodel.addListenerForTransactionEvents(this);
        // The flag is set only after all four registrations are done.
        this.isListening = true;
    }

    public void stopListening() {
        // The listener stays registered on the model; each handler now simply returns.
        this.isListening = false;
    }

    public interface IChangeListener {
        void onEvent(XEvent event);
    }
}

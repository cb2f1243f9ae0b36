package com.valtevex.common.shared.data;

import com.google.web.bindery.event.shared.Event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A DataEventCondition matches data events by their event type and action kind.
 */
public class DataEventCondition {

    private final Set<DataEvent.ActionKind> awaitedtActionKinds;
    private final Event.Type<DataEvent.DataEventHandler<?>> type;

    /**
     * Erases the handler's type parameter through a wildcard cast, so conditions for any data type
     * share one field type.
     */
    @SuppressWarnings("unchecked")
    public <T> DataEventCondition(Event.Type<DataEvent.DataEventHandler<T>> type, DataEvent.ActionKind... allowedKinds) {
        /* hide exotic cast behind API */
        this.type = (Event.Type<DataEvent.DataEventHandler<?>>) (Event.Type<?>) type;
        // Duplicate kinds collapse; with no kinds, matches always returns false.
        this.awaitedtActionKinds = new HashSet<DataEvent.ActionKind>(Arrays.asList(allowedKinds));
    }

    public Set<DataEvent.ActionKind> getAllowedKinds() {
        return this.awaitedtActionKinds;
    }

    public Event.Type<DataEvent.DataEventHandler<?>> getAssociatedType() {
        return this.type;
    }

    /**
     * @param event
     * @return true iff both the event type matches and the action as contained
     *         in this condition.
     */
    public boolean matches(DataEvent<?> event) {
        // Both parts must hold; the types are compared with equals on the Type instances.
        return getAssociatedType().equals(event.getAssociatedType()) && getAllowedKinds().contains(event.getKind());
    }

    @Override
    public String toString() {
        // The type shows only as a hash code; kinds appear in HashSet order.
        String out = "DataEventCondition: EventType=" + this.type.hashCode() + ",  awaited Kinds: ";
        for (DataEvent.ActionKind kind : this.awaitedtActionKinds) {
            out += kind.name() + " ";
        }
        return out;
    }

}

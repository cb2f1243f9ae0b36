package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.itemset.IStatement;

import org.xydra.core.model.delta.AtomicChangeType;

/**
 * A statement has changed.
 */
public class StatementSourceEvent extends Event<StatementSourceEvent.StatementSourceEventHandler> {

	/**
	 * Has its own TYPE; used by handlers registered for one source id.
	 */
	public static final Type<StatementSourceEventHandler> TYPE = new Type<StatementSourceEventHandler>();

	private final AtomicChangeType changeType;
	private final IStatement statement;

	/**
	 * changeType must be non-null for toString to work; the statement is not checked.
	 */
	public StatementSourceEvent(IStatement statement, AtomicChangeType changeType) {
		this.statement = statement;
		this.changeType = changeType;
	}

	@Override
	protected void dispatch(StatementSourceEventHandler handler) {
		handler.onStatementSourceEvent(this);
	}

	@Override
	public final Type<StatementSourceEventHandler> getAssociatedType() {
		return TYPE;
	}

	public AtomicChangeType getChangeType() {
		return this.changeType;
	}

	public IStatement getStatement() {
		return this.statement;
	}

	@Override
	public String toString() {
		// The change type and statement are concatenated with no separator.
		return this.changeType.toString() + this.statement;
	}

	/**
	 * An interface that allows the registered object to handle {@link StatementSourceEvent} events.
	 */
	public interface StatementSourceEventHandler {
		/**
		 * Called when a {@link StatementSourceEvent} fires.
		 * 
		 * @param event the event.
		 */
		void onStatementSourceEvent(StatementSourceEvent event);
	}

}

package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.itemset.IStatement;

import org.xydra.core.model.delta.AtomicChangeType;

/**
 * A statement has changed.
 */
public class StatementEvent extends Event<StatementEvent.StatementEventHandler> {

	/**
	 * Shared TYPE for all statement events; it is separate from StatementSourceEvent.TYPE.
	 */
	public static final Type<StatementEventHandler> TYPE = new Type<StatementEventHandler>();

	private final AtomicChangeType changeType;
	private final IStatement statement;

	/**
	 * Nothing is checked, but toString calls changeType.toString(), so a null changeType makes
	 * toString throw.
	 */
	public StatementEvent(IStatement statement, AtomicChangeType changeType) {
		this.statement = statement;
		this.changeType = changeType;
	}

	@Override
	protected void dispatch(StatementEventHandler handler) {
		handler.onStatementEvent(this);
	}

	@Override
	public final Type<StatementEventHandler> getAssociatedType() {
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
		// No separator is added between the change type and the statement.
		return this.changeType.toString() + this.statement;
	}

	/**
	 * An interface that allows the registered object to handle {@link StatementEvent} events.
	 */
	public interface StatementEventHandler {
		/**
		 * Called when a {@link StatementEvent} fires.
		 * 
		 * @param event the event.
		 */
		void onStatementEvent(StatementEvent event);
	}

}

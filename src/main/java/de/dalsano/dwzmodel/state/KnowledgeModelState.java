/*
 * Bundles a project's directory store, history manager and project properties into one holder.
 * close shuts the history manager before the directory store.
 */
package de.dalsano.dwzmodel.state;

import java.io.IOException;

class KnowledgeModelState {

	private final DirStore dirStore;
	private final HistoryManager historyManager;
	private final ProjectProperties projectProperties;

	/**
	 * The constructor only stores the three references and checks none of them for null.
	 */
	public KnowledgeModelState(DirStore dirStore, ProjectProperties projectProperties, HistoryManager historyManager) throws IOException {
		this.dirStore = dirStore;
		this.projectProperties = projectProperties;
		this.historyManager = historyManager;
	}

	public void close() {
		this.historyManager.close();
		this.dirStore.close();
	}

	public DirStore dirStore() {
		return this.dirStore;
	}

	public HistoryManager historyManager() {
		return this.historyManager;
	}

	public ProjectProperties projectProperties() {
		return this.projectProperties;
	}

}

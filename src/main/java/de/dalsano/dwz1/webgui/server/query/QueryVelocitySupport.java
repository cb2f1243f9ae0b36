/*
 * Page model for query pages. It keeps the query text and action, titles the page "Find: " plus
 * the query, and runs the search lazily the first time results are requested.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.textsearch.Match;

import java.util.List;

import org.xydra.annotations.Template;
import org.xydra.base.XId;
import org.xydra.restless.IRestlessContext;

public class QueryVelocitySupport extends DwzBaseVelocitySupport {

	private static final String TEMPLATE_PREFIX = "query";

	private String query;

	public String getQuery() {
		return this.query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	private QueryVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId, String action,
			String query) {
		super(p13n, messagePackages, requestId, TEMPLATE_PREFIX, action, false);

		this.query = query;
	}

	@Override
	public String getTitle() {
		return "Find: " + getQuery();
	}

	public static QueryVelocitySupport create(IRestlessContext ctx, String query, String action) {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		QueryVelocitySupport velocitySupport = new QueryVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), action, query);
		return velocitySupport;
	}

	private List<Match<XId>> results;

	/**
	 * Searches once with at most 500 matches and the all-results filter, then returns the cached
	 * list. A later setQuery does not rerun the search.
	 */
	public List<Match<XId>> getResults() {
		if (this.results == null) {

			int maxResults = 500;

			this.results = getMyBase().searchEngine().searchMatches(getQuery(), maxResults, getResultFilterAll());
		}
		return this.results;
	}

	@Template("autocomplete")
	public AutocompleteResource getAutocomplete() {
		return new AutocompleteResource();
	}

}

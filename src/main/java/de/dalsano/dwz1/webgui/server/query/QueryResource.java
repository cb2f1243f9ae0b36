/*
 * Handles the item query endpoints and answers each with JSON, a redirect or a rendered page.
 * queryItems chooses between autocomplete JSON and a search result page. The SPO and table queries
 * build their page models while holding read locks. The table and SPARQL index pages render a
 * plain base model with state "index", and autocomplete work is passed to AutocompleteResource.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.RestOutput;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.textsearch.Match;

import java.io.IOException;
import java.util.List;

import org.xydra.base.XId;
import org.xydra.restless.IRestlessContext;

public class QueryResource {

	public static final String COMMAND = "command";

	/**
	 * Compared case-insensitively with the command parameter in queryItems, where only
	 * autocomplete gets special handling.
	 */
	public enum Command {
		autocomplete, fulltext, subitems
	}

	/**
	 * @param ctx
	 * @param command
	 *            {@link Command}
	 * @param query
	 * @param output
	 *            {@link RestOutput}
	 * @param optionalFilterName
	 *            Optional name of a result filter
	 * @throws IOException
	 */
	public static void queryItems(IRestlessContext ctx, String command, String query, String output,
			String optionalFilterName) throws IOException {

		// command and output must not be null, since equalsIgnoreCase is called on them. Only
		// autocomplete with json output returns JSON, capped at 200 matches. Every other
		// combination renders the page for action "items_" plus the command, for example
		// "items_fulltext".
		if (command.equalsIgnoreCase(Command.autocomplete.name())
				&& output.equalsIgnoreCase(RestOutput.json.name())) {
			AutocompleteResource.autocomplete(ctx, query, 200, optionalFilterName);
		} else {

			QueryVelocitySupport velocitySupport = QueryVelocitySupport.create(ctx, query, "items_" + command);
			List<Match<XId>> results = velocitySupport.getResults();
			// Exactly one result skips the page and redirects to that item, while zero or many
			// render the list. Calling getResults here runs the search, capped at 500 matches, and
			// caches it for the template.
			if (results.size() == 1) {
				XId resultId = results.get(0).getValue();
				ctx.getResponse().sendRedirect(Router.get().url_item(resultId));
				return;
			}
			RenderTool.renderPage(ctx, velocitySupport);
		}
	}

	/**
	 * So one can do a query without entering a query.
	 * 
	 * @param ctx
	 * @param output
	 * @throws IOException
	 */
	public static void queryItemsIndex(IRestlessContext ctx, String output) throws IOException {
		// A null query with action "items_index" renders the query page without calling getResults
		// here.
		QueryVelocitySupport velocitySupport = QueryVelocitySupport.create(ctx, null, "items_index");
		RenderTool.renderPage(ctx, velocitySupport);
	}

	public static void autocompletePrefetch(IRestlessContext ctx, String optionalFilterName) throws IOException {
		AutocompleteResource.autocompletePrefetch(ctx, ctx.getResponse(), optionalFilterName);
	}

	public static void querySPOdo(IRestlessContext ctx, String s, String p, String o, String sName, String pName, String oName)
			throws IOException {
		// The ItemSet read lock covers both building the model and rendering, so writers that take
		// the ItemSet write lock cannot change the item set while the page is produced.
		ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().lock();
		try {
			SPOVelocitySupport velocitySupport = SPOVelocitySupport.create(ctx, s, p, o, sName, pName, oName);
			velocitySupport.setTitle("Query " + velocitySupport.getQuery());
			RenderTool.renderPage(ctx, velocitySupport);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().unlock();
		}
	}

	public static void queryTableDo(IRestlessContext ctx, String subjects, String predicates) throws IOException {
		// Locks both ItemSet and InfModel for reading during build and render, and the same
		// component pair is named again in finally to unlock.
		ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().lock();
		try {
			TableVelocitySupport velocitySupport = TableVelocitySupport.create(ctx, subjects, predicates);
			velocitySupport.setState("do");
			velocitySupport.setTitle("Table Query");
			RenderTool.renderPage(ctx, velocitySupport);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().unlock();
		}
	}

	public static void queryTableIndex(IRestlessContext ctx) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		DwzBaseVelocitySupport velocitySupport = new DwzBaseVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), "query", "table", false);
		velocitySupport.setState("index");
		RenderTool.renderPage(ctx, velocitySupport);
	}

	public static void querySparql(IRestlessContext ctx) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		DwzBaseVelocitySupport velocitySupport = new DwzBaseVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), "query", "sparql", false);
		velocitySupport.setState("index");
		RenderTool.renderPage(ctx, velocitySupport);
	}
}

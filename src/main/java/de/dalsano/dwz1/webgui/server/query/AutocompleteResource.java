/*
 * Turns autocomplete searches into a JSON array written straight to the HTTP response. Both entry
 * points map an optional result-filter name to a filter, ask DwzModel for matches and hand them to
 * writeToJson. The writer walks the matches twice. The first pass counts how often each display
 * string occurs. The second emits one entry per existing item with its id, a value made unique by
 * appending the id when needed, and the matched tokens.
 */
package de.dalsano.dwz1.webgui.server.query;

import com.valtevex.common.server.util.DebugMode;

import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.search.SearchEngines;
import de.dalsano.texthtml.text.Unicodes;
import de.dalsano.textsearch.Match;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.xydra.base.XId;
import org.xydra.index.impl.CountingMap;
import org.xydra.index.iterator.IFilter;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

public class AutocompleteResource {

	private static final Logger log = LoggerFactory.getLogger(AutocompleteResource.class);

	/**
	 * Writes a JSON array of autocomplete matches to the response.
	 * 
	 * Also available as sub-resource
	 * 
	 * @param ctx
	 * @param response
	 * @param optionalPreferredFilterName
	 * @throws IOException
	 */
	public static void autocompletePrefetch(IRestlessContext ctx, HttpServletResponse response,
			String optionalPreferredFilterName) throws IOException {

		IFilter<XId> optionalPreferredFilter = toFilter(optionalPreferredFilterName);
		Set<Match<XId>> matches = DwzModel.autocompletePrefetchMatches(optionalPreferredFilter);
		writeToJson(matches, ctx.getResponse());
	}

	private static IFilter<XId> toFilter(String optionalFilterName) {
		IFilter<XId> optionalPreferredFilter;
		// A null or empty name means no filter. Any other name must be a ResultFilter constant,
		// otherwise valueOf throws IllegalArgumentException.
		if (optionalFilterName == null || optionalFilterName.equals("")) {
			optionalPreferredFilter = null;
		} else {
			IMyBase myBase = ModuleManager.get().getMyBase();

			SearchEngines.ResultFilter resultFilter = SearchEngines.ResultFilter.valueOf(optionalFilterName);
			optionalPreferredFilter = SearchEngines.toFilter(myBase.tripleStats(), resultFilter);
		}
		return optionalPreferredFilter;
	}

	public static void autocomplete(IRestlessContext ctx, String prefix, int maxResults, String optionalPreferredFilterName)
			throws IOException {
		// A null prefix writes an empty JSON array without searching.
		if (prefix == null) {
			writeToJson(Collections.EMPTY_LIST, ctx.getResponse());
			return;
		}
		IFilter<XId> optionalFilter = toFilter(optionalPreferredFilterName);

		List<Match<XId>> matches = DwzModel.autocompleteMatches(prefix, maxResults, optionalFilter);

		writeToJson(matches, ctx.getResponse());
	}

	/**
	 * Items missing from the item set are logged in the first pass and skipped silently in the
	 * second, so the array can hold fewer entries than there are matches.
	 */
	private static void writeToJson(Collection<Match<XId>> matches, HttpServletResponse res) throws IOException {
		ServletOutputStream out = res.getOutputStream();
		OutputStreamWriter w = new OutputStreamWriter(out, Unicodes.UTF8);

		// step 1: find items with same display string
		CountingMap<String> contentCount = new CountingMap<String>();
		for (Match<XId> match : matches) {
			XId id = match.getValue();
			IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(id);
			if (item == null) {
				log.warn("Item '" + id + "' was null");
				continue;
			}
			String content = item.getDisplayString();
			contentCount.index(content);
		}

		// step 2: build JSON
		JON jon = JON.create().setTypeAsArray();
		for (Match<XId> match : matches) {
			XId id = match.getValue();
			IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(id);
			if (item == null) {
				continue;
			}

			JON entry = jon.createChildValue();

			// xid
			entry.putString("xid", id.toString());

			// value
			String content = ModuleManager.get().getMyBase().itemSet().getItemById(id).getContent().getContentAsString();
			// The count comes from the first pass. Say two matched items both have the display
			// string "Paris" and this item's content is "Paris": the count is 2, so the value
			// becomes "Paris (" plus the id plus ")".
			if (contentCount.getCount(content) > 1) {
				// disambiguate content by adding xid to display string
				content = content + " (" + id + ")";
			}
			// In debug mode the match's q value is appended to the shown value.
			if (DebugMode.isOn()) {
				content = content + " [q=" + match.q() + "]";
			}
			entry.putString("value", content);

			// tokens
			entry.goTo("tokens").add(match.getMatchedStrings());
		}

		// The writer encodes UTF-8. Closing it and the servlet stream ends the response, so
		// nothing can be written after this.
		w.write(jon.toJson(false));
		w.flush();
		w.close();
		out.close();
	}

}

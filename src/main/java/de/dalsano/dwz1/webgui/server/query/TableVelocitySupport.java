/*
 * Builds the model for the table query page. The constructor resolves comma-separated subject
 * names to item ids, logging and dropping any name that is not found. It resolves predicate names
 * the same way, or for "*" takes every relation and property the resolved subjects use. getTable
 * passes both lists, with the current base's item set and inference model, to a new TableQuery.
 * getSubjects, getPredicates and getQuery turn the ids back into display names.
 */
package de.dalsano.dwz1.webgui.server.query;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.Items;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

/**
 * A support class for the velocity template for a table query view.
 * 
 * Resolves the given subject and predicate names to item ids.
 * 
 */
public class TableVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(TableVelocitySupport.class);

	private final List<XId> subjects;

	/**
	 * the subject display names, separated by comma
	 * 
	 * @return the subjects
	 */
	public String getSubjects() {
		// Names are joined with a bare comma, so ids for Alice and Bob give "Alice,Bob".
		List<String> subjectNames = toDisplayStrings(this.getMyBase().itemSet(), this.subjects);
		return this.subjects == null ? "*" : Joiner.on(",").join(subjectNames);
	}

	/**
	 * @param itemSet
	 * @param idList
	 *            an list of non-null XIds
	 * @return a list of the display strings for the ids in the list
	 */
	private static List<String> toDisplayStrings(IItemSet itemSet, List<XId> idList) {
		// Callers must pass a list whose entries are all non-null.
		assert idList != null;
		ArrayList<String> stringList = new ArrayList<String>(idList.size());
		for(XId id : idList) {
			String s = Items.getDisplayString(itemSet, id);
			stringList.add(s);
		}
		return stringList;
	}

	private List<XId> predicates;

	public String getPredicates() {
		List<String> predicateNames = toDisplayStrings(this.getMyBase().itemSet(), this.predicates);
		return this.predicates == null ? "*" : Joiner.on(",").join(predicateNames);
	}

	public TableVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId,
			String subjectNames, String predicateNames) {
		super(p13n, messagePackages, requestId, "query", "table", false);

		// convert subject names into ids
		{
			// A null argument gives no subjects. Each piece is trimmed before lookup, so "Alice,
			// Bob" resolves both names.
			List<String> subjectNameList = subjectNames == null ? Collections.EMPTY_LIST : Splitter.on(",").splitToList(subjectNames);
			this.subjects = new ArrayList<>(subjectNameList.size());
			for(String subjectName : subjectNameList) {
				XId subjectId = MyBases.getItemIdByName(ModuleManager.get().getMyBase(), TextTool.trim(subjectName));
				if(subjectId == null) {
					log.warn("Subject Item '" + subjectName
							+ "' not found");
				} else {
					this.subjects.add(subjectId);
				}
			}
		}

		if(predicateNames.equals("*")) {

			// The predicate order follows the iteration order of the returned set.
			Set<XId> usedPredicates = MyBases.getUsedRelationsAndProperties(ModuleManager.get().getMyBase(),
					this.subjects.iterator());

			this.predicates = new ArrayList<XId>(usedPredicates.size());
			this.predicates.addAll(usedPredicates);

		} else {

			List<String> predicateNameList = Splitter.on(",").splitToList(predicateNames);
			this.predicates = new ArrayList<XId>(predicateNameList.size());
			for(String predicateName : predicateNameList) {
				// Names that do not resolve are skipped, so the list can be shorter than the
				// input.
				XId id = MyBases.getItemIdByName(ModuleManager.get().getMyBase(), TextTool.trim(predicateName));
				if(id == null) {
					log.warn("Predicate Item '" + predicateName
							+ "' not found");
				} else {
					this.predicates.add(id);
				}
			}
		}
	}

	public TableQuery getTable() {
		IMyBase myBase = ModuleManager.get().getMyBase();
		// A new TableQuery is built on each call, and it shares this object's subject and
		// predicate lists.
		return new TableQuery(myBase.itemSet(), myBase.infModel(), this.subjects, this.predicates);
	}

	public String getQuery() {
		// For example, subjects Alice and Bob with predicates knows and age give
		// "(Alice,Bob)(knows,age)".
		return "(" + getSubjects() + ")(" + getPredicates() + ")";
	}

	/**
	 * Takes the request identifier from the context and the personalisation from the module
	 * manager.
	 */
	public static TableVelocitySupport create(IRestlessContext ctx, String subjects, String predicates) {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		TableVelocitySupport velocitySupport = new TableVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), subjects, predicates);

		return velocitySupport;
	}

}

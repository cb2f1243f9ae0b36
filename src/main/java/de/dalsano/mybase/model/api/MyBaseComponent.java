package de.dalsano.mybase.model.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines a set of components of myBase.
 * 
 * 
 */
public enum MyBaseComponent {

	/*
	 * BTW. resist making this an open, injectable EnumRegistry with a
	 * bidirectional relation attached. Too complicated. Rather, listen to
	 * {@link This#aggregate(MyBaseComponent[])} output and try to keep it short.
	 */

	EventBus,

	/**
	 * Components are sorted by declaration order, so dependencies must be declared before
	 * dependents.
	 */
	XModel,

	ItemSet(XModel, EventBus),

	TripleStats(ItemSet),
	/**
	 * Dependencies listed here must be constants declared earlier, or they are still null during
	 * construction.
	 */
	TextIndex(ItemSet),
	SearchEngine(TextIndex, TripleStats),

	BaseTripleIndex(ItemSet),
	RuleEngine,
	InfModel(ItemSet, RuleEngine, BaseTripleIndex),

	RdfIndex(ItemSet),

	MyBase(ItemSet, TripleStats, SearchEngine, InfModel);

	private HashSet<MyBaseComponent> dependencies;

	/* expand each component's dependencies to the transitive closure */
	static {
		// Runs after all constants exist; each closure is computed from the direct sets before any
		// later constant is widened, and widening with the closure leaves the result unchanged.
		for(MyBaseComponent c : values()) {
			c.dependencies.addAll(c.getTransitiveDependencies());
		}
	}

	MyBaseComponent(MyBaseComponent... dependencies) {
		this.dependencies = new HashSet<MyBaseComponent>(Arrays.asList(dependencies));
	}

	public Set<MyBaseComponent> getDependencies() {
		return this.dependencies;
	}

	/**
	 * Recursive closure; a dependency cycle would overflow the stack, which declaration order
	 * prevents.
	 */
	private Set<MyBaseComponent> getTransitiveDependencies() {
		HashSet<MyBaseComponent> transDeps = new HashSet<MyBaseComponent>(this.dependencies);
		for(MyBaseComponent dep : this.dependencies) {
			transDeps.addAll(dep.getTransitiveDependencies());
		}
		return transDeps;
	}

	public static void main(String[] args) {
		for(MyBaseComponent c : MyBaseComponent.values()) {
			System.out.println(c.name() + " --> " + c.dependencies);
		}
	}

	/**
	 * Given a list of components, return the minimal ordered list of components
	 * with all dependencies depicted.
	 *
	 * @param components
	 * @return string list
	 */
	public static String aggregate(MyBaseComponent[] components) {
		// Empty input gives "[]".
		assert components != null;

		/* dedup */
		/* order */
		/* resolve transitive deps */
		HashSet<MyBaseComponent> aggregate = new HashSet<MyBaseComponent>();
		for(MyBaseComponent c : components) {
			// Only the dependencies of each input are added, not the input itself; for example,
			// SearchEngine alone yields its closure without SearchEngine.
			aggregate.addAll(c.getTransitiveDependencies());
		}
		List<MyBaseComponent> list = new ArrayList<MyBaseComponent>(aggregate.size());
		list.addAll(aggregate);
		// Enum natural order is declaration order, so output lists dependencies before dependents.
		Collections.sort(list);
		return list.toString();
	}

}

package de.dalsano.tupleinf.impl;

import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.index.IEntrySet;
import org.xydra.index.IMapIndex;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.MapIndex;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Canonically groups XIds together using index_s_sameAs_o and
 * deIndex_s_sameAs_o statements.
 */
public class SymmetricTransitiveTupleIndex {

	private static final Logger log = LoggerFactory
			.getLogger(SymmetricTransitiveTupleIndex.class);

	public static void main(final String[] args) {
		System.out.println(selectCanonical(Base.toId("aaa"), Base.toId("bbb")));
	}

	private static XId selectCanonical(final XId a, final XId b) {
		// Callers only pass distinct ids. Equal ids return early before reaching this method.
		assert !a.equals(b);

		// currently the id that is alphabetically before the other
		if (a.compareTo(b) < 0) {
			return a;
		} else {
			return b;
		}

	}

	/** canonical id -> XIds of a family */
	private final IMapSetIndex<XId, XId> canonical2family = new MapSetIndex<XId, XId>(
			new FastEntrySetFactory());

	/**
	 * Reverse index of canonical2family, for faster lookup of canonical id for
	 * a normal member as well.
	 */
	private final IMapIndex<XId, XId> family2canonical = new MapIndex<XId, XId>();

	protected boolean isDirtyTransitives = false;

	/**
	 * @param a
	 * @param b
	 */
	public void deIndex_s_sameAs_o(final XId a, final XId b) {
		assert a != null;
		assert b != null;

		if (a.equals(b)) {
			return;
		}

		// Both ids must currently belong to the same family for anything further to apply.
		final XId canonicalOfA = this.family2canonical.lookup(a);
		final XId canonicalOfB = this.family2canonical.lookup(b);

		if (canonicalOfA == null || canonicalOfB == null) {
			log.warn("canonical(" + a + ")=" + canonicalOfA + " canonical("
					+ b + ")=" + canonicalOfB);
			return;
		}

		if (canonicalOfA != canonicalOfB) {
			log.trace("different canonicals:canonical(" + a + ")="
					+ canonicalOfA + " canonical(" + b + ")=" + canonicalOfB);
			return;
		}

		final XId canonical = canonicalOfA;
		assert canonical == canonicalOfB;
	}

	private void deIndexCanonical(final XId canonical, final XId familyMember) {
		this.canonical2family.deIndex(canonical, familyMember);
		this.family2canonical.deIndex(familyMember);
	}

	/**
	 * @param id
	 * @return the XId that is currently seen as canonical representative of
	 *         the given id 'id', or null if none is known.
	 */
	public XId getCanononical(final XId id) {
		return this.family2canonical.lookup(id);
	}

	/**
	 * @param a
	 * @param b
	 */
	public void index_s_sameAs_o(final XId a, final XId b) {
		assert a != null;
		assert b != null;

		if (a.equals(b)) {
			return;
		}

		{
			// There are four cases. If neither id has a family, a new family is formed. If only
			// one has a family, the other id joins it. If both have the same canonical, nothing
			// changes. If both have different canonicals, the two families are merged under the
			// winning canonical.
			final XId canonicalOfA = this.family2canonical.lookup(a);
			final XId canonicalOfB = this.family2canonical.lookup(b);

			if (canonicalOfA == null) {
				// a is not part of a collection
				if (canonicalOfB == null) {
					// nor b
					final XId winner = selectCanonical(a, b);
					// Comparing by reference works here because selectCanonical returns one of its
					// two arguments.
					if (winner == a) {
						indexCanonical(a, b);
					} else {
						indexCanonical(b, a);
					}
				} else {
					indexCanonical(canonicalOfB, a);
				}
			} else {
				if (canonicalOfB == null) {
					indexCanonical(canonicalOfA, b);
				} else {
					if (canonicalOfA.equals(canonicalOfB)) {
						// nothing to do
					} else {
						// only in this branch a and b are both related to
						// existing canonical Items -> migrate
						final XId winner = selectCanonical(canonicalOfA,
								canonicalOfB);
						if (winner == canonicalOfA) {
							migrate(canonicalOfA, canonicalOfB);
						} else {
							assert winner == canonicalOfB;
							migrate(canonicalOfB, canonicalOfA);
						}
					}
				}
			}
		}
	}

	/**
	 * The two maps must always be updated together so that the reverse index matches
	 * canonical2family.
	 */
	private void indexCanonical(final XId canonical, final XId familyMember) {
		this.canonical2family.index(canonical, canonical);
		this.family2canonical.index(canonical, canonical);
		this.canonical2family.index(canonical, familyMember);
		this.family2canonical.index(familyMember, canonical);
	}

	/** Moves all members of the family of canonicalB into the family of canonicalA. */
	private void migrate(final XId canonicalA, final XId canonicalB) {
		final IEntrySet<XId> familyB = this.canonical2family.lookup(canonicalB);
		// A snapshot of the members is taken before any index is changed.
		final Set<XId> membersB = Iterators.toSet(familyB.iterator());
		for (final XId b : membersB) {
			this.family2canonical.deIndex(b);
			this.family2canonical.index(b, canonicalA);
			this.canonical2family.index(canonicalA, b);
		}

		// The old family entry is removed only after all its members were re-pointed to
		// canonicalA.
		this.canonical2family.deIndex(canonicalB);
	}

}

package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;

import java.util.Comparator;

/**
 * Orders matches by quality {@link Match#q()}, best first.
 */
public class QualityMatchComparator implements Comparator<Match<?>> {

	@Override
	public int compare(final Match<?> a, final Match<?> b) {
		// Arguments are swapped, so a higher q sorts first.
		return Double.compare(b.q(), a.q());
	}

}

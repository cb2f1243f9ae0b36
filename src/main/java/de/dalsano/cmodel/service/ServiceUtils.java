package de.dalsano.cmodel.service;

import de.dalsano.triplerules.IReadonlyTriplePatternSet;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.IVariable;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class ServiceUtils {

	private static final Logger log = LoggerFactory.getLogger(ServiceUtils.class);

	/**
	 * Either overlapping content types or any pair of triple patterns that can meet is enough; the
	 * check errs towards "may trigger".
	 */
	public static boolean couldTrigger(final CServicePattern action, final CServicePattern condition) {
		if(action.contentPattern().matches(condition.contentPattern())) {
			return true;
		}
		if(couldTrigger(action.triplePattern(), condition.triplePattern())) {
			return true;			
		}
		return false;
	}
	
	/**
	 * @param action
	 * @param condition
	 * @return true if action contains a pattern that might trigger a condition
	 *         pattern
	 */
	public static boolean couldTrigger(final IReadonlyTriplePatternSet<XId, XId, XId> action, final IReadonlyTriplePatternSet<XId, XId, XId> condition) {
		// test every action for every condition
		for(ITriplePattern<XId, XId, XId> actionPattern : action.patterns()) {
			for(ITriplePattern<XId, XId, XId> conditionPattern : condition.patterns()) {
				if(couldTrigger(actionPattern, conditionPattern)) {
					return true;
				}
			}
		}
		// no pattern matched it
		return false;
	}
	
	/**
	 * All three positions have to be compatible; a single mismatch rules the pair out.
	 */
	public static boolean couldTrigger(final ITriplePattern<XId, XId, XId> action, final ITriplePattern<XId, XId, XId> pattern) {
		if (!couldTrigger(action.s(), pattern.s())) {
			return false;
		}
		if (!couldTrigger(action.p(), pattern.p())) {
			return false;
		}
		if (!couldTrigger(action.o(), pattern.o())) {
			return false;
		}
		return true;
	}

	/**
	 * @param serviceA
	 * @param serviceB
	 * @return true if A.action might trigger B.condition
	 */
	public static boolean couldTrigger(final COptimizedService serviceA, final COptimizedService serviceB) {
		// Only A's action and B's condition are compared, so the result is directional:
		// couldTrigger(A, B) can differ from couldTrigger(B, A).
		return couldTrigger(serviceA.action(), serviceB.condition());
	}
	
	/**
	 * @param actionVar all possibilities the action might produce
	 * @param patternVar the expected input
	 * @return true if the pattern could match what the action produces
	 */
	public static <E> boolean couldTrigger(final IVariable<E> actionVar, final IVariable<E> patternVar) {
		//FIXME maybe it does not have to match, but could still be a partial match! 
		Object expectedPattern = patternVar.getExpected();
		// No expected value means a variable that accepts anything, so any output can match.
		if(expectedPattern == null) {
			return true;
		}
		
		Object generatedAction = actionVar.getExpected();
		// An action variable with no fixed value could produce anything, including the expected
		// value.
		if(generatedAction == null) {
			return true;
		}
		
		// With both fixed, only equal values match, e.g. the same predicate id on both sides.
		return expectedPattern.equals(generatedAction);
	}

}

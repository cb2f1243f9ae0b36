package de.dalsano.tagcloud;

public class StatsUtils {
	
	public static int scale(double value, int min, int max) {
		assert value >= 0 : "value=" + value;
		assert value <= 1 : "value=" + value;
		int range = max - min;
		// rint rounds halves to even. Example: 0.5 over 100..460 gives 100 + 180 = 280.
		int delta = (int) Math.rint(value * range);
		return min + delta;
	}
	
	/**
	 * Map a value x where min <= x <= max to 0..1 (incl). If max == min then x
	 * must == min as well and the defaultNormalizedValue is returned.
	 * 
	 * @param min
	 * @param max
	 * @param x
	 * @param defaultNormalizedValue
	 * @return the normalized x: 0 <= result <= 1
	 */
	public static double normalize01(double min, double max, double x, double defaultNormalizedValue) {
		// Equal bounds would divide by zero, so the default is returned instead.
		if(min == max) {
			assert x == min;
			return defaultNormalizedValue;
		} else {
			assert x >= min : "value: " + x + " !>= minValue: " + min;
			assert x <= max;
			return (x - min) / (max - min);
		}
	}
	
}

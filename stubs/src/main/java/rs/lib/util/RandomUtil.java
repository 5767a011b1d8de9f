// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

import java.util.Random;

import rs.lib.Range;

public class RandomUtil {
	private static final Random ourRandom = new Random();

	public static float nextFloat(float min, float max) {
		return min + ourRandom.nextFloat() * (max - min);
	}

	public static float nextInRange(Range range) {
		return nextFloat(range.start, range.end);
	}

	/**
	 * A whole number from min to max, both included.
	 */
	public static int nextInt(int min, int max) {
		return min + ourRandom.nextInt(max - min + 1);
	}
}

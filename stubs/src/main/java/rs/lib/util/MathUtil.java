// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

public class MathUtil {
	/**
	 * Maps value linearly from the range a1..a2 onto b1..b2.
	 */
	public static float map(float value, float a1, float a2, float b1, float b2) {
		return b1 + (value - a1) * (b2 - b1) / (a2 - a1);
	}
}

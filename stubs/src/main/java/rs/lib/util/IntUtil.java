// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

public class IntUtil {
	/**
	 * The smallest power of two not below n; 1 for n below 2.
	 */
	public static int toPowerOfTwo(int n) {
		if (n < 2) return 1;
		return Integer.highestOneBit(n - 1) << 1;
	}
}

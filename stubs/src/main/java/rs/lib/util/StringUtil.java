// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

public class StringUtil {
	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equal(String a, String b) {
		return equals(a, b);
	}

	public static String format(int value) {
		return Integer.toString(value);
	}
}

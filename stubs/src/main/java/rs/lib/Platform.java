// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

public class Platform {
	/** True on a TV device. */
	public static boolean isTv = false;
}

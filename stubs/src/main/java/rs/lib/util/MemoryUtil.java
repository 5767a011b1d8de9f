// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

public class MemoryUtil {
	/**
	 * The heap still free for allocation, in MB: the maximum heap less what is in use.
	 */
	public static double getAvailableMb() {
		Runtime r = Runtime.getRuntime();
		return (r.maxMemory() - (r.totalMemory() - r.freeMemory())) / (1024.0 * 1024);
	}
}

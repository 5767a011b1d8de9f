// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

import android.util.Log;

/**
 * Debug flags (false: a release build) and logging through android.util.Log.
 */
public class Debug {
	private static final String TAG = "rs";

	public static boolean experimental = false;
	public static boolean enabled = false;

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void logFormat(String tag, String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}
}

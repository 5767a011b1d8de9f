// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

import android.util.Log;

/**
 * System-wide settings and counters, and logging through android.util.Log.
 */
public class RsSystem {
	private static final String TAG = "rs";

	/** When true, optional effects (such as thunder) are skipped. */
	public static boolean disableEffects = false;
	/** Multiplies effect timings. */
	public static float timeScale = 1;
	public static int threadStartCount;
	public static int activeThreadCount;

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

import android.util.Log;

public class Logger {
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}

// Replacement for the maker's utility library (rs.lib): a small working stand-in.
package rs.lib;

import android.util.Log;

/**
 * Reports an error by logging it with its stack trace.
 */
public class ErrorReporter {
	public static void report(Throwable e) {
		Log.e("ErrorReporter", String.valueOf(e), e);
	}
}

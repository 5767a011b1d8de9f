// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

import android.content.Context;

/**
 * Gives the application context to code that has none; the Application calls init first.
 */
public class AppEnvironment {
	private static final AppEnvironment ourInstance = new AppEnvironment();
	private Context myContext;

	public static AppEnvironment getInstance() {
		return ourInstance;
	}

	public static void init(Context context) {
		ourInstance.myContext = context;
	}

	public Context getContext() {
		return myContext;
	}
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

import android.content.Context;

/**
 * Gives the application context to code that has none; the Application calls init first.
 */
public class AppRuntime {
	private static final AppRuntime ourInstance = new AppRuntime();
	private Context myContext;

	public static AppRuntime getInstance() {
		return ourInstance;
	}

	public static void init(Context context) {
		ourInstance.myContext = context;
	}

	public Context getContext() {
		return myContext;
	}
}

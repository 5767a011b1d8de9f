// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the analytics tracker; the Application sets it.
 */
public class AppHost {
	private static final AppHost ourInstance = new AppHost();

	public Tracker tracker;

	public static AppHost getInstance() {
		return ourInstance;
	}
}

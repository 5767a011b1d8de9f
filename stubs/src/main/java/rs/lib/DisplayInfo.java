// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

import android.content.res.Resources;

/**
 * The screen's size in pixels, from the display metrics.
 */
public class DisplayInfo {
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceUtil {
	public static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Appends ",device=<maker> <model>,sdk=<level>".
	 */
	public static void appendDeviceInfo(Context context, StringBuilder sb) {
		sb.append(",device=").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
		sb.append(",sdk=").append(Build.VERSION.SDK_INT);
	}
}

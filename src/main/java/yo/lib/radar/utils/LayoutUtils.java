package yo.lib.radar.utils;

import android.content.Context;

public class LayoutUtils {
	public static int convertDipToPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

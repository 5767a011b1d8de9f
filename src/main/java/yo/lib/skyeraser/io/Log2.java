/*
 * Thin wrappers over android.util.Log for the editor's debug and error lines.
 */
package yo.lib.skyeraser.io;

import android.util.Log;

/**
 * Debug and error logging of the photo editor through android.util.Log.
 */
public final class Log2 {
    public static void debug(String tag, String format, Object... args) {
        // With no args the format is logged as is, so a % in a plain message is not parsed.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

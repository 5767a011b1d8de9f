// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
	/**
	 * Closes the stream, if not null, ignoring an IOException.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException e) {
		}
	}
}

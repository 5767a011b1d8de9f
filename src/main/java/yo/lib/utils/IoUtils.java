/*
 * Keeps a failed close in a finally block from masking the real result or exception.
 */
package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
	/**
	 * Closes the stream, if any, ignoring a failure to close.
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}

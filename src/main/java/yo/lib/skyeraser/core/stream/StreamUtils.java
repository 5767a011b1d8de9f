/*
 * Opens an input stream for a uri, choosing the way to open it from the uri's scheme.
 */
package yo.lib.skyeraser.core.stream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class StreamUtils {
	/**
	 * Opens a content:, file: or http(s): uri.
	 */
	public static InputStream openInputStream(Context context, Uri uri) throws IOException {
		String scheme = uri.getScheme();
		// Web uris are fetched through URL; every other scheme goes to the ContentResolver.
		if ("http".equals(scheme) || "https".equals(scheme)) {
			return new URL(uri.toString()).openStream();
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		// The resolver's null result becomes an exception, so callers get either a stream or an
		// IOException.
		if (in == null) throw new FileNotFoundException(uri.toString());
		return in;
	}
}

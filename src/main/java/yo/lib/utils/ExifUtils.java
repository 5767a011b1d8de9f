/*
 * Reads EXIF data through the platform ExifInterface.
 */
package yo.lib.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifUtils {
	/**
	 * The clockwise turn, in degrees (0, 90, 180 or 270), that makes the JPEG in the stream upright,
	 * from its EXIF orientation; 0 when it has none. Reads the stream from where it is.
	 */
	public static int getRotation(InputStream is) throws IOException {
		ExifInterface exif = new ExifInterface(is);
		// A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed orientations are not
		// matched either, so they also give 0.
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}
}

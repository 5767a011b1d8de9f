// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {
	/**
	 * The bitmap turned clockwise by degrees; the bitmap itself for 0, otherwise a new bitmap,
	 * and the given one is recycled.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0) return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) bitmap.recycle();
		return rotated;
	}
}

/*
 * Rotates the editor's bitmap by a quarter turn and adds the turn to the stored rotation.
 */
package yo.lib.skyeraser.ui.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.PhotoData;

/**
 * Turns the editor's image a quarter.
 */
public final class RotationHelper {
	public static void rotateLeft(SkyEraserActivity editor) {
		// 270 degrees clockwise is a quarter turn to the left.
		rotate(editor.getPhotoData(), 270);
	}

	public static void rotateRight(SkyEraserActivity editor) {
		rotate(editor.getPhotoData(), 90);
	}

	private static void rotate(PhotoData data, int degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		// The rotated bitmap has its width and height swapped and replaces data.image.
		data.image = Bitmap.createBitmap(data.image, 0, 0, data.image.getWidth(), data.image.getHeight(), matrix, true);
		// Kept within 0 to 359: rotating left from 270 gives (270 + 270) % 360 = 180.
		data.rotation = (data.rotation + degrees) % 360;
	}
}

// Stand-in for the renderer's texture: upload keeps a copy of the bitmap and its size.
package rs.lib.texture;

import android.graphics.Bitmap;

public class BaseTexture {
	public Bitmap bitmap;
	public int width;
	public int height;

	/**
	 * Keeps a copy, as the caller may recycle the bitmap right after.
	 */
	public void upload(Bitmap b) {
		bitmap = b.copy(Bitmap.Config.ARGB_8888, false);
		width = b.getWidth();
		height = b.getHeight();
	}
}

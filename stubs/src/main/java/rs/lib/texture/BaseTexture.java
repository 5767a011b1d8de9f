// Stand-in for the renderer's texture: upload(Bitmap) keeps the bitmap's size and draws nothing.
package rs.lib.texture;

import android.graphics.Bitmap;

public class BaseTexture {
	public int width;
	public int height;

	public void upload(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}
}

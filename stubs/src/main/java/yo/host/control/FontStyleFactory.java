// Stand-in for the renderer's font styles: named sizes on a texture manager, no glyphs.
package yo.host.control;

import rs.lib.gl.TextureManager;

public class FontStyleFactory {
	private final TextureManager myTextureManager;

	public FontStyleFactory(TextureManager textureManager) {
		myTextureManager = textureManager;
	}

	public FontStyle getMediumFontStyle() {
		return new FontStyle(myTextureManager, 16);
	}

	public FontStyle getSmallFontStyle() {
		return new FontStyle(myTextureManager, 12);
	}

	public static class FontStyle {
		public final TextureManager textureManager;
		/** The size in dp. */
		public final int size;

		public FontStyle(TextureManager textureManager, int size) {
			this.textureManager = textureManager;
			this.size = size;
		}
	}
}

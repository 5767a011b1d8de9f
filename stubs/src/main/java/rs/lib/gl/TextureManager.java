// Stand-in for the renderer's texture manager: holds the font style factory the app gives it.
package rs.lib.gl;

import yo.host.control.FontStyleFactory;

public class TextureManager {
	public FontStyleFactory fontStyleFactory;
}

// Stand-in for the renderer's landscape: the display object holding a LandscapeInfo and its texture.
package yo.lib.stage.landscape;

import rs.lib.event.Signal;
import rs.lib.texture.BaseTexture;

public class Landscape {
	/** Dispatches a LandscapeHostEvent when the landscape asks the host for something. */
	public final Signal onHostEvent = new Signal();
	public final LandscapeInfo info;
	/** The picture, null for a scene landscape. */
	public BaseTexture texture;

	public Landscape(LandscapeInfo info) {
		this.info = info;
	}
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.texture;

import rs.lib.task.Task;
import rs.lib.thread.ThreadController;
import rs.lib.thread.ThreadManager;

/**
 * A task that loads a texture. A subclass loads off the starting thread and posts its end back
 * there through myThreadController.
 */
public class TextureLoadTask extends Task {
	protected BaseTexture myBaseTexture;
	protected ThreadController myThreadController;

	public TextureLoadTask(BaseTexture baseTexture) {
		myBaseTexture = baseTexture;
	}

	@Override
	public void start() {
		myThreadController = ThreadManager.geti().getCurrentThreadController();
		super.start();
	}

	/**
	 * Makes the texture load task of a kind of texture.
	 */
	public static abstract class Builder {
		public abstract TextureLoadTask create();
	}
}

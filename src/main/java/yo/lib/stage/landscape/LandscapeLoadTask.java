/*
 * A task that builds a Landscape from a registered LandscapeInfo. A landscape with a dir url waits
 * for its texture task to finish; one without a dir url finishes from a queued event. Either way
 * landscape is set just before finish(), so it should be read only after the task has finished.
 */
package yo.lib.stage.landscape;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.texture.BaseTexture;
import rs.lib.thread.ThreadManager;
import yo.lib.stage.landscape.picture.PictureLandscapeTextureLoadTask;

/**
 * Loads the landscape of the given id into the public field landscape; a failure is getError().
 * The loading ends on a later turn of the starting thread, so the task is seen running first.
 */
public class LandscapeLoadTask extends Task {
	public Landscape landscape;
	private final String myLandscapeId;

	public LandscapeLoadTask(String landscapeId) {
		myLandscapeId = landscapeId;
		setName("LandscapeLoadTask, " + landscapeId);
	}

	@Override
	protected void doStart() {
		final LandscapeInfo info = LandscapeInfoCollection.geti().get(myLandscapeId);
		// The dir url alone decides between a picture landscape and a scene landscape.
		if (info.getDirUrl() != null) {
			// A picture landscape: the landscape holds its texture once it is loaded.
			final BaseTexture texture = new BaseTexture();
			final PictureLandscapeTextureLoadTask textureTask = (PictureLandscapeTextureLoadTask)
				new PictureLandscapeTextureLoadTask.Builder(texture, info).create();
			// The listener is added before start(), so the result is caught however soon the
			// texture task ends.
			textureTask.onFinishSignal.add(new EventListener() {
				@Override
				public void onEvent(Event e) {
					if (textureTask.getError() != null) {
						// The texture task's error becomes this task's error, and landscape stays
						// null.
						errorFinish(textureTask.getError());
						return;
					}
					landscape = new Landscape(info);
					landscape.texture = texture;
					// The scale the texture was loaded at goes to the landscape along with the
					// texture.
					landscape.scale = textureTask.scale;
					finish();
				}
			});
			textureTask.start();
			return;
		}
		// A scene landscape: its art is not part of this code, it loads without a picture.
		ThreadManager.geti().getCurrentThreadController().queueEvent(new Runnable() {
			@Override
			public void run() {
				landscape = new Landscape(info);
				finish();
			}
		});
	}
}

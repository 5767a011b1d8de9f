package yo.lib.stage.landscape;

import rs.lib.task.Task;
import rs.lib.thread.ThreadManager;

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
		if (info.getDirUrl() != null) {
			// A picture landscape: its texture is to be loaded by PictureLandscapeTextureLoadTask.
			errorFinish(new UnsupportedOperationException("picture landscape not loaded, id=" + myLandscapeId));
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

package yo.lib.skyeraser.callback;

import yo.lib.skyeraser.core.PhotoData;

/**
 * An editor step told of the photo load's outcome.
 */
public interface EditorCallback {
	void onPhotoLoaded(PhotoData photoData);

	void onLoadFailed();
}

package yo.lib.skyeraser.callback;

import yo.lib.skyeraser.core.PhotoData;

/**
 * Told of a loaded photo before the current step is.
 */
public interface PhotoLoadListener {
	void onPhotoLoaded(PhotoData photoData);
}

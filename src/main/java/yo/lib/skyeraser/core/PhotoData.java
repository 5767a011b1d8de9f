package yo.lib.skyeraser.core;

import android.graphics.Bitmap;
import android.net.Uri;

import yo.lib.stage.landscape.LandscapeInfo;

/**
 * The photo being edited: where it comes from, its landscape info and the loaded image.
 */
public class PhotoData {
	/** The photo, or the .yla archive it was opened from. */
	public final Uri sourcePhotoUri;
	public final LandscapeInfo landscapeInfo;
	/** The photo, loaded with sampleSize and turned by rotation. */
	public Bitmap image;
	/** The image is the photo reduced this many times. */
	public int sampleSize = 1;
	/** Degrees the image is turned clockwise from the photo. */
	public int rotation;

	public PhotoData(Uri sourcePhotoUri, LandscapeInfo landscapeInfo) {
		this.sourcePhotoUri = sourcePhotoUri;
		this.landscapeInfo = landscapeInfo;
	}

	public PhotoData(PhotoData other) {
		this(other.sourcePhotoUri, other.landscapeInfo);
		image = other.image;
		sampleSize = other.sampleSize;
		rotation = other.rotation;
	}

	/**
	 * A photo that isn't a saved landscape yet: its landscape info has no files.
	 */
	public boolean isNewPhoto() {
		return landscapeInfo.getDirUrl() == null;
	}
}

/*
 * Pairs a landscape's info with a flag telling whether it is a cache item. Both are fixed when the
 * item is built and are only read back afterwards.
 */
package yo.lib.system.gallery;

import yo.lib.stage.landscape.LandscapeInfo;

/**
 * One landscape of the gallery; a cache item is an opened copy (getDir(2)) rather than one of the
 * user's landscapes (getDir(1)).
 */
public class LandscapeGalleryItem {
	private final LandscapeInfo myLandscapeInfo;
	private final boolean myIsCacheItem;

	public LandscapeGalleryItem(LandscapeInfo landscapeInfo, boolean isCacheItem) {
		myLandscapeInfo = landscapeInfo;
		myIsCacheItem = isCacheItem;
	}

	public LandscapeInfo getLandscapeInfo() {
		return myLandscapeInfo;
	}

	public boolean isCacheItem() {
		return myIsCacheItem;
	}
}

package yo.lib.system.gallery;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.List;

import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.skyeraser.io.FileUtils;

/**
 * Deletes each given item's landscape file or folder and its matching thumbnail off the main thread, and
 * returns no result. setItems must be called before loading starts.
 */
public class DeleteLandscapesLoader extends AsyncTaskLoader<Object> {

    private List<LandscapeGalleryItem> myItems;

    public DeleteLandscapesLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        PhotoDataUtils photoIO = new PhotoDataUtils(getContext());
        String thumbsDir = photoIO.getDir(PhotoDataUtils.DIR_THUMBNAILS);

        //noinspection ConstantConditions
        for (LandscapeGalleryItem item : myItems) {
            File file = new File(item.getLandscapeInfo().getDirUrl());
            FileUtils.deleteRecursively(file);

            // The thumbnail name is the landscape file name plus ".thumbnail", e.g. "a.yla" gives
            // "a.yla.thumbnail". Failed deletes are ignored.
            File thumb = new File(thumbsDir, file.getName()+".thumbnail");
            thumb.delete();
        }

        return null;
    }

    public void setItems(List<LandscapeGalleryItem> items) {
        myItems = items;
    }
}

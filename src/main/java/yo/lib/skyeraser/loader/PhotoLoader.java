package yo.lib.skyeraser.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoDataUtils;

/**
 * 
 * Asynchronous photo loader
 *
 */
public class PhotoLoader extends AsyncTaskLoader {

    private final PhotoDataLoadHelper helper;
    private final Intent intent;
    private PhotoData photoData;
    
    /**
     * 
     * @param context - UI context where loader called
     * @param photoSource - photo data utilities passed to the load helper
     * @param intent - intent pointing to the photo to load
     */
    public PhotoLoader(Context context, PhotoDataUtils photoSource, Intent intent) {

        super(context);
        
        helper = new PhotoDataLoadHelper(photoSource, context);
        this.intent = intent;        
    }

    /*
     * (non-Javadoc)
     * @see android.content.AsyncTaskLoader#onStartLoading()
     */
    @Override
    protected void onStartLoading() {

        // Only the first start loads. A later start hands on the PhotoData already loaded; the
        // LoaderManager passes it on only if it has not had it yet, so the photo being edited stays.
        if (photoData != null) deliverResult(photoData);
        else forceLoad();
    }

    @Override
    public void deliverResult(Object data) {
        photoData = (PhotoData) data;
        super.deliverResult(data);
    }

    /*
     * (non-Javadoc)
     * @see android.content.AsyncTaskLoader#loadInBackground()
     */
    @Override
    public Object loadInBackground() {
        return loadPhoto();
    }


    /**
     * Loads the photo the intent points to.
     * @return loaded {@link PhotoData} or null
     */
    public PhotoData loadPhoto() {
        // May return null when the scheme is not handled or reading fails; loadInBackground passes
        // that null on.
        return helper.load(intent);
    }
    

}

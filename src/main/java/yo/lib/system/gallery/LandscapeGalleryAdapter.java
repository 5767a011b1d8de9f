/*
 * Binds the gallery's item array to grid cells and tracks which positions are selected in a
 * SparseBooleanArray keyed by position. getView reuses cells through a view holder and gives each
 * cell's LazyImageView the thumbnails directory, a shared LRU bitmap cache and a blank placeholder
 * bitmap. The cell then loads either from a .yla archive path or from the photo and mask urls. The
 * activity drives the selection and swaps the array through setItems, and it calls recycle when it
 * is destroyed to free the cached bitmaps.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import yo.lib.R;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.stage.landscape.LandscapeInfo;

class LandscapeGalleryAdapter extends BaseAdapter {

    private LayoutInflater myInflater;

    private LandscapeGalleryItem[] myItems;
    private final PhotoDataUtils myPhotoIO;
    private int myImageDim;
    private Activity myContext;
    private Bitmap myPreviewBitmap;
    /**
     * Selected state by position; positions never set read as false.
     */
    private SparseBooleanArray mySelectedItems;

    /**
     * Bounded at 75% of the VM's max heap in bytes; each bitmap is counted as width*height*4
     * bytes, the size of ARGB_8888, so a 300x300 thumbnail weighs 360,000.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory() * 0.75)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getWidth() * value.getHeight() * 4;
        }
    };

    public LandscapeGalleryAdapter(final Activity context, LandscapeGalleryItem[] items, int imageDim) {
        mySelectedItems = new SparseBooleanArray();
        myContext = context;
        myPhotoIO = new PhotoDataUtils(myContext);
        myInflater = LayoutInflater.from(myContext);
        myItems = items;
        myImageDim = imageDim;
        // A blank square shown by every cell until its real image is loaded.
        myPreviewBitmap = Bitmap.createBitmap(imageDim, imageDim, Bitmap.Config.ARGB_8888);
        makeThumbDirs();
    }

    /**
     * Makes sure both the opened and the landscapes directories exist before any cell is drawn.
     */
    private void makeThumbDirs() {
        File thumbDir = new File(getLandscapeThumbDir(true));
        if (!thumbDir.exists()) thumbDir.mkdirs();

        thumbDir = new File(getLandscapeThumbDir(false));
        if (!thumbDir.exists()) thumbDir.mkdirs();
    }

    private String getLandscapeThumbDir(boolean isCacheThumb) {
        return myPhotoIO.getDir(isCacheThumb ? PhotoDataUtils.DIR_OPENED : PhotoDataUtils.DIR_LANDSCAPES);
    }

    public int getSelectedCount() {
        int count=0;
        // Only positions inside the current array are counted, so stale selections beyond its
        // length are ignored.
        for(int i=0; i<myItems.length; i++){
            if(mySelectedItems.get(i)){
                count++;
            }
        }

        return count;
    }

    @Override
    public int getCount() {
        return myItems.length;
    }

    @Override
    public LandscapeGalleryItem getItem(int position) {
        return myItems[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LandscapeViewHolder holder;
        LandscapeGalleryItem item = getItem(position);
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.gallery_item, parent, false);
            holder = new LandscapeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LandscapeViewHolder) convertView.getTag();
        }

        // These are set on every bind, because a recycled cell may have been created for another
        // position.
        holder.setThumbDir(myPhotoIO.getDir(PhotoDataUtils.DIR_THUMBNAILS));
        holder.imageView.setCache(cache);
        holder.imageView.setActivity(myContext);

        LandscapeInfo landscapeInfo = item.getLandscapeInfo();

        holder.imageView.setTempImage(myPreviewBitmap);

        // The tint overlay marks selected cells; INVISIBLE keeps its space in the layout.
        if(mySelectedItems.get(position, false)) {
            holder.tint.setVisibility(View.VISIBLE);
        } else {
            holder.tint.setVisibility(View.INVISIBLE);
        }

        int indexOfyla = landscapeInfo.getDirUrl().lastIndexOf(LandscapeGallery.FILE_EXTENSION);
        // Zipped landscapes are loaded from the archive path; folder landscapes are loaded from
        // separate photo and mask urls.
        if(indexOfyla != -1) {
            holder.imageView.lazyImageLoad(landscapeInfo.getDirUrl(), myImageDim);
        } else {
            holder.imageView.lazyImageLoad(landscapeInfo.getPhotoUrl(), landscapeInfo.getMaskUrl(), myImageDim);
        }
        holder.textView.setText(landscapeInfo.getName());

        return convertView;
    }

    public List<LandscapeGalleryItem> getSelectedItems() {
        List<LandscapeGalleryItem> items = new ArrayList<LandscapeGalleryItem>();
        for(int i=0; i<myItems.length; i++){
            if(mySelectedItems.get(i,false)) {
                items.add(myItems[i]);
            }
        }

        return items ;
    }

    public void recycle() {
        // The loop works on a snapshot of the keys, so removing entries does not disturb it; each
        // bitmap is taken out of the cache before it is recycled.
        Set<String> keys = cache.snapshot().keySet();
        for (String key : keys) {
            Bitmap bitmap = cache.get(key);
            cache.remove(key);
            if(bitmap!=null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private class LandscapeViewHolder {
        final View tint;
        final LazyImageView imageView;
        final TextView textView;

        private LandscapeViewHolder(View itemView) {
            imageView = itemView.findViewById(R.id.gallery_picture);
            textView = itemView.findViewById(R.id.gallery_picture_text);
            tint = itemView.findViewById(R.id.tint);
        }

        private void setThumbDir(String thumbDir){
            imageView.setLandscapeThumbDir(thumbDir);
        }
    }

    public void clearSelection() {
        mySelectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return mySelectedItems.get(position, false);
    }

    /**
     * No redraw happens here; callers that need the tint updated call notifyDataSetChanged.
     */
    public void setSelectedPosition(int position, boolean checked) {
        mySelectedItems.put(position, checked);
    }

    /**
     * Selection is kept by position, so it is not remapped to the new array.
     */
    public void setItems(LandscapeGalleryItem[] items) {
        myItems = items;
        notifyDataSetChanged();
    }
}

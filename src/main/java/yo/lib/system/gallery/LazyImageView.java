/*
 * Loads a landscape's thumbnail into an image view without blocking the main thread. Each load
 * looks in the shared LruCache by thumbnail path. On a miss, a task on the serial executor reads
 * the saved thumbnail or builds one from the photo and optional mask, puts it in the cache and
 * posts it to the UI thread. setCache, setActivity and setLandscapeThumbDir must be called before
 * any load, since load uses all three. The view remembers the path it last asked for, so a late
 * result meant for an earlier cell is dropped.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.lib.ErrorReporter;
import yo.lib.skyeraser.io.FileUtils;
import yo.lib.utils.IoUtils;

/**
 * Shows a landscape's thumbnail, <thumb dir>/<landscape file name>.thumbnail. It is loaded off the
 * main thread through the cache; a missing one is made from the photo, with the masked area cut
 * out, scaled to the cell width, and saved. The temp image shows until then.
 */
public class LazyImageView extends ImageView {
	private LruCache<String, Bitmap> myCache;
	private Activity myActivity;
	private String myThumbDir;
	/** The thumbnail this view waits for; a reused view drops the one of its former cell. */
	private String myThumbPath;

	public LazyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCache(LruCache<String, Bitmap> cache) {
		myCache = cache;
	}

	public void setActivity(Activity activity) {
		myActivity = activity;
	}

	public void setLandscapeThumbDir(String thumbDir) {
		myThumbDir = thumbDir;
	}

	public void setTempImage(Bitmap bitmap) {
		// Clearing the awaited path makes the result of any pending load be ignored, so it cannot
		// overwrite the temp image.
		myThumbPath = null;
		setImageBitmap(bitmap);
	}

	/**
	 * A .yla archive: the thumbnail is made from its photo.jpg and mask.png entries.
	 */
	public void lazyImageLoad(String archivePath, int size) {
		load(new File(archivePath), null, null, size);
	}

	/**
	 * A landscape folder: the thumbnail is made from its photo and mask (may be null) files.
	 */
	public void lazyImageLoad(String photoUrl, String maskUrl, int size) {
		if (photoUrl == null) return;
		// The thumbnail is named after the folder holding the photo, so a photo at
		// …/village/photo.jpg gives village.thumbnail.
		load(new File(photoUrl).getParentFile(), photoUrl, maskUrl, size);
	}

	private void load(final File landscapeFile, final String photoUrl, final String maskUrl, final int size) {
		final File thumb = new File(myThumbDir, landscapeFile.getName() + ".thumbnail");
		final String thumbPath = thumb.getPath();
		// Set before the cache check, so even a cache hit cancels whatever this reused view was
		// still waiting for.
		myThumbPath = thumbPath;
		Bitmap cached = myCache.get(thumbPath);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		// one load at a time, so a thumbnail being made is complete when the next load reads it
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Checked again because an earlier queued task for the same path may have filled
				// the cache in the meantime.
				Bitmap loaded = myCache.get(thumbPath);
				try {
					if (loaded == null) loaded = thumb.exists() ? decode(FileUtils.readFile(thumbPath), null) : makeThumbnail(thumb, landscapeFile, photoUrl, maskUrl, size);
				} catch (IOException e) {
					ErrorReporter.report(e);
					return;
				}
				final Bitmap bitmap = loaded;
				// Null when there is no photo, or when the photo or a saved thumbnail will not
				// decode; nothing is cached and the view keeps its current image.
				if (bitmap == null) return;
				myCache.put(thumbPath, bitmap);
				myActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shown only if the view has not been bound to another thumbnail or a temp
						// image since this load began.
						if (thumbPath.equals(myThumbPath)) setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap makeThumbnail(File thumb, File landscapeFile, String photoUrl, String maskUrl, int size) throws IOException {
		byte[] photo = null;
		byte[] mask = null;
		// Without a photo path, landscapeFile is the archive itself. Every entry is scanned, and a
		// later entry with the same name overwrites an earlier one.
		if (photoUrl == null) {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(landscapeFile));
			try {
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					if (entry.getName().equals("photo.jpg")) photo = FileUtils.readStream(zin);
					else if (entry.getName().equals("mask.png")) mask = FileUtils.readStream(zin);
				}
			} finally {
				IoUtils.closeSilently(zin);
			}
		} else {
			photo = FileUtils.readFile(photoUrl);
			if (maskUrl != null) mask = FileUtils.readFile(maskUrl);
		}
		// Nothing is written in this case, so a later load tries again.
		if (photo == null) return null;

		// sample the photo down to about the cell size; the mask, photo-sized, alike
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		decode(photo, options);
		// A non-positive width means the bytes are not a decodable image.
		if (options.outWidth <= 0) return null;
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size) sample *= 2;
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap photoBitmap = decode(photo, options);

		// Keeps the decoded aspect ratio, at least 1 pixel high; a 500x375 decode drawn 300 wide
		// gives a height of 225.
		Rect dst = new Rect(0, 0, size, Math.max(1, size * photoBitmap.getHeight() / photoBitmap.getWidth()));
		Bitmap bitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(photoBitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		photoBitmap.recycle();
		if (mask != null) {
			// as on the stage: DST_OUT clears the photo where the mask is opaque
			Bitmap maskBitmap = decode(mask, options);
			Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			canvas.drawBitmap(maskBitmap, null, dst, maskPaint);
			maskBitmap.recycle();
		}

		// Saved so later loads, including after a restart, decode this file instead of rebuilding
		// the thumbnail.
		FileOutputStream out = new FileOutputStream(thumb);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			IoUtils.closeSilently(out);
		}
		return bitmap;
	}

	private static Bitmap decode(byte[] data, BitmapFactory.Options options) {
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}

package yo.lib.skyeraser.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rs.lib.bitmap.BitmapUtil;
import yo.lib.skyeraser.core.source.ZipEntrySource;

/**
 * Where the sky eraser keeps landscape files.
 */
public class PhotoDataUtils {
	/** The user's landscapes, under the files dir. */
	private static final int DIR_LANDSCAPES = 1;
	/** Copies of opened landscapes, under the cache dir. */
	private static final int DIR_OPENED = 2;
	/** Thumbnails, under the cache dir. */
	private static final int DIR_THUMBNAILS = 3;

	private final Context myContext;

	public PhotoDataUtils(Context context) {
		myContext = context;
	}

	/**
	 * The path of the directory of the type (1, 2 or 3, see the constants), created if missing.
	 */
	public String getDir(int type) {
		File dir;
		switch (type) {
			case DIR_LANDSCAPES:
				dir = new File(myContext.getFilesDir(), "landscapes");
				break;
			case DIR_OPENED:
				dir = new File(myContext.getCacheDir(), "landscapes");
				break;
			case DIR_THUMBNAILS:
				dir = new File(myContext.getCacheDir(), "thumbnails");
				break;
			default:
				throw new IllegalArgumentException("unknown dir type " + type);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * The .yla archive of the named landscape in the directory of the type.
	 */
	public File getPhotoFile(String name, int type) {
		return new File(getDir(type), name + ".yla");
	}

	/**
	 * Reads the mask from the source, turned clockwise by rotation degrees and scaled to the
	 * photo's size.
	 */
	public static Bitmap readMask(Bitmap photo, ZipEntrySource source, int rotation) throws IOException {
		InputStream in = source.openStream();
		Bitmap mask;
		try {
			mask = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (mask == null) throw new IOException("Can't load mask");
		mask = BitmapUtil.rotate(mask, rotation);
		Bitmap scaled = Bitmap.createScaledBitmap(mask, photo.getWidth(), photo.getHeight(), true);
		if (scaled != mask) mask.recycle();
		return scaled;
	}
}

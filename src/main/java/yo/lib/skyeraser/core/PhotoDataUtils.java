package yo.lib.skyeraser.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import rs.lib.bitmap.BitmapUtil;
import yo.lib.skyeraser.core.source.ZipEntrySource;
import yo.lib.skyeraser.core.stream.StreamUtils;
import yo.lib.skyeraser.io.FileUtils;
import yo.lib.skyeraser.io.Log2;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * Where the sky eraser keeps landscape files.
 */
public class PhotoDataUtils {
	/** The user's landscapes, under the files dir. */
	public static final int DIR_LANDSCAPES = 1;
	/** Copies of opened landscapes, under the cache dir. */
	public static final int DIR_OPENED = 2;
	/** Thumbnails, under the cache dir. */
	public static final int DIR_THUMBNAILS = 3;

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

	/** The longest side an image is loaded with, reached by halving. */
	private static final int MAX_IMAGE_SIZE = 2048;

	/**
	 * The uri's landscape: a file: uri ending in .yla is a saved landscape, read from its JSON;
	 * any other uri is a new photo, named after its last path segment.
	 */
	public ParseResult parseIntent(Intent intent) {
		ParseResult res = new ParseResult();
		res.sourceUri = intent.getData();
		String path = res.sourceUri.getPath();
		if ("file".equals(res.sourceUri.getScheme()) && path.endsWith(".yla")) {
			try {
				res.info = LandscapeInfo.load(new File(path));
			} catch (IOException | JSONException e) {
				Log2.error("PhotoDataUtils", "parseIntent: " + e);
			}
		} else {
			res.info = new LandscapeInfo(null);
			String name = res.sourceUri.getLastPathSegment();
			res.info.setName(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		}
		return res;
	}

	/**
	 * Loads the image, reduced by the power of 2 that brings its longest side within
	 * MAX_IMAGE_SIZE.
	 */
	public PhotoData loadPhoto(PhotoData data) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(data, options);
		int size = Math.max(options.outWidth, options.outHeight);
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (size / options.inSampleSize > MAX_IMAGE_SIZE) {
			options.inSampleSize *= 2;
		}
		data.sampleSize = options.inSampleSize;
		data.image = decode(data, options);
		return data;
	}

	/**
	 * Only a loaded new photo is turned: a saved landscape's mask would no longer fit its photo.
	 */
	public static boolean canRotate(PhotoData data) {
		return data != null && data.image != null && data.isNewPhoto();
	}

	/**
	 * Writes the landscape to a .yla archive: landscape.ywlj, then for a new photo photo.jpg (the
	 * whole photo, turned as the image is), else the other entries of the archive it was opened
	 * from, in their order.
	 */
	public void saveLandscape(PhotoData data, File file) throws IOException, JSONException {
		File temp = new File(file.getPath() + ".tmp");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp))) {
			if (data.isNewPhoto()) data.landscapeInfo.setPhotoFileName("photo.jpg");
			out.putNextEntry(new ZipEntry("landscape.ywlj"));
			data.landscapeInfo.writeJson(out);
			if (data.isNewPhoto()) {
				out.putNextEntry(new ZipEntry("photo.jpg"));
				Bitmap photo = decode(data, new BitmapFactory.Options());
				Matrix matrix = new Matrix();
				matrix.setRotate(data.rotation);
				photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				try (ZipInputStream in = new ZipInputStream(new FileInputStream(data.sourcePhotoUri.getPath()))) {
					ZipEntry entry;
					while ((entry = in.getNextEntry()) != null) {
						if (entry.getName().endsWith(".ywlj")) continue;
						out.putNextEntry(new ZipEntry(entry.getName()));
						out.write(FileUtils.readStream(in));
					}
				}
			}
		}
		if (!temp.renameTo(file)) throw new IOException("Can't write " + file);
	}

	/**
	 * Decodes the photo: the uri of a new photo, or the photo entry of a landscape's archive.
	 * Only bounds, when the options ask for them.
	 */
	private Bitmap decode(PhotoData data, BitmapFactory.Options options) throws IOException {
		InputStream in;
		if (data.isNewPhoto()) {
			in = StreamUtils.openInputStream(myContext, data.sourcePhotoUri);
		} else {
			String photoUrl = data.landscapeInfo.getPhotoUrl();
			ZipInputStream zip = new ZipInputStream(new FileInputStream(data.sourcePhotoUri.getPath()));
			ZipEntry entry = zip.getNextEntry();
			while (entry != null && (photoUrl == null || !photoUrl.endsWith("/" + entry.getName()))) {
				entry = zip.getNextEntry();
			}
			if (entry == null) {
				zip.close();
				throw new FileNotFoundException("No photo in " + data.sourcePhotoUri);
			}
			in = zip;
		}
		try (InputStream stream = in) {
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			if (bitmap == null && !options.inJustDecodeBounds) throw new IOException("Not an image: " + data.sourcePhotoUri);
			return bitmap;
		}
	}

	public static class ParseResult {
		public LandscapeInfo info;
		private Uri sourceUri;

		/**
		 * False when a landscape archive couldn't be read.
		 */
		public boolean isValid() {
			return info != null;
		}

		public Uri getSourceUri() {
			return sourceUri;
		}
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

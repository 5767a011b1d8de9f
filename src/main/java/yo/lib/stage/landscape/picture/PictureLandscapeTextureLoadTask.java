/*
 * Loads a landscape photo and an optional mask on a worker thread, then, back on the controller
 * thread, cuts the masked area out of the photo and uploads the result to the texture. The source
 * is either a ".yla" zip archive holding "photo.jpg" and "mask.png", or separate photo and mask
 * files. For archives the photo is decoded with a sample size chosen from screen size and
 * available memory, and `scale` records that reduction. Completion or failure is always posted
 * through the thread controller, so `doFinish` runs where `finish` and `errorFinish` are called.
 */
package yo.lib.stage.landscape.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rs.lib.DisplayInfo;
import rs.lib.RsSystem;
import rs.lib.bitmap.BitmapUtil;
import rs.lib.task.TaskEvent;
import rs.lib.texture.BaseTexture;
import rs.lib.texture.TextureLoadTask;
import rs.lib.util.IntUtil;
import rs.lib.util.MemoryUtil;
import rs.lib.util.StreamUtil;

import yo.lib.skyeraser.core.source.ZipEntrySource;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.utils.ExifUtils;

public class PictureLandscapeTextureLoadTask extends TextureLoadTask {
	private static final double BYTES_IN_MEGABYTE = 1024*1024;
	private static final int BLUR_FACTOR = 2;
	public Context activityContext;
	/**
	 * Set by readPhoto to 1/sampleSize, so a photo decoded at sample size 4 gives 0.25; it stays 1
	 * for the non-archive path.
	 */
	public float scale = 1;
	private final LandscapeInfo myLandscapeInfo;
	private Bitmap myPictureBitmap;
	private Bitmap myMaskBitmap;

    protected PictureLandscapeTextureLoadTask(BaseTexture baseTexture, LandscapeInfo landscapeInfo) {
        super(baseTexture);
		myLandscapeInfo = landscapeInfo;
    }

	@Override
	protected void doStart() {
        // These counters pair with the decrement posted, on the controller thread, by onFinish or
        // onError: the thread ends with exactly one of them.
        RsSystem.threadStartCount++;
		RsSystem.activeThreadCount++;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				loadBitmaps();
			}
		}, "PictureLandscapeTextureLoadTask thread");
		t.start();
	}

	/**
	 * Runs on the worker thread started by doStart; each return path first posts onError, and the
	 * success path ends in onFinish, so exactly one of them is posted.
	 */
	private void loadBitmaps() {
		if (myLandscapeInfo.getDirUrl().endsWith(".yla")) {
			InputStream stream = null;
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(myLandscapeInfo.getDirUrl());
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					switch (entry.getName()) {
					case "photo.jpg": {
						stream = zipFile.getInputStream(entry);
						myPictureBitmap = readPhoto(stream);
						RsSystem.log("after photo loaded, available memory=" + MemoryUtil.getAvailableMb());
						break;
					}
					case "mask.png":
						// The mask is fitted to the decoded photo, so the archive must list
						// "photo.jpg" before "mask.png"; otherwise loading fails here.
						if (myPictureBitmap == null) throw new IOException("picture bitmap not found");
						ZipEntrySource pngStreamSource = new ZipEntrySource(entry, zipFile);
						myMaskBitmap = PhotoDataUtils.readMask(myPictureBitmap, pngStreamSource, 0);
						RsSystem.log("after mask loaded, available memory=" + MemoryUtil.getAvailableMb());
						break;
					}
					// Only the photo entry opens a stream here, and it is closed per entry so the
					// finally block closes at most the last open one.
					if (stream != null) {
						stream.close();
						stream = null;
					}
				}
				// An archive with no "photo.jpg" entry would otherwise reach onFinish with a null
				// photo.
				if (myPictureBitmap == null) throw new IOException("picture bitmap not found");
			}
			catch (IOException e) {
				onError(e);
				return;
			}
			finally {
				StreamUtil.closeQuietly(stream);
				StreamUtil.closeQuietly(zipFile);
			}
		}
		else {
			String photoFileName = myLandscapeInfo.getPhotoUrl();
			String maskFileName = myLandscapeInfo.getMaskUrl();
			// mutable, as doFinish draws the mask into it
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			if (photoFileName != null) myPictureBitmap = BitmapFactory.decodeFile(photoFileName, options);
			if (myPictureBitmap == null) {
				onError(new Exception("picture bitmap not found"));
				return;
			}
			if(maskFileName != null){
				myMaskBitmap = BitmapFactory.decodeFile(maskFileName);
			}
		}

		onFinish();
	}
			
	private void onFinish() {
		myThreadController.post(new Runnable() {
			@Override
			public void run() {
				RsSystem.activeThreadCount--;
				finish();
			}
		});
	}

	private void onError(final Exception e) {
		myThreadController.post(new Runnable() {
			@Override
			public void run() {
				RsSystem.activeThreadCount--;
				
				errorFinish(e);
			}
		});
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void doFinish(TaskEvent e) {
		super.doFinish(e);
		if(isCancelled() || myError != null) return;
		Bitmap photo = myPictureBitmap;

		if(myMaskBitmap != null){
            // cut the masked area out of the photo, then soften its edges
            photo.setHasAlpha(true);
            Canvas canvas = new Canvas();
            canvas.setBitmap(photo);
            Paint maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(myMaskBitmap, 0, 0, maskPaint);
			applyBlur(photo, BLUR_FACTOR);
            myMaskBitmap.recycle();
            myMaskBitmap = null;
		}

		// The task owns the photo bitmap and recycles it right after upload, so the texture must
		// not keep using this Bitmap.
		myBaseTexture.upload(photo);
        photo.recycle();
	}

	/**
	 * Blurs by shrinking the bitmap by the factor and scaling it back up with filtering; the
	 * blurred copy is drawn over bmp, then a full copy of bmp is drawn back onto it with SRC_ATOP,
	 * which keeps the destination's alpha while laying the source colour on top.
	 */
	private void applyBlur(Bitmap bmp, int factor) {
        Bitmap scaledDown = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/factor, bmp.getHeight()/factor, true);
        Bitmap blurredAlpha = Bitmap.createScaledBitmap(scaledDown, scaledDown.getWidth()*factor, scaledDown.getHeight()*factor, true);
        scaledDown.recycle();

        Canvas canvas = new Canvas();
        Paint maskPaint = new Paint();
        canvas.setBitmap(bmp);
        canvas.drawBitmap(blurredAlpha, 0, 0, maskPaint);
        blurredAlpha.recycle();

        Bitmap res = bmp.copy(Bitmap.Config.ARGB_8888, true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(res, 0, 0, maskPaint);
        res.recycle();
    }

	/**
	 * Counts 4 bytes per ARGB pixel for the shrunken copy plus the full-size copy that applyBlur
	 * allocates; for 2000x1500 that is 3,000,000 + 12,000,000 bytes, about 14.3 MB.
	 */
	private double findBlurMemoryMb(int width, int height) {
		long blurMemory = ((long) (width / BLUR_FACTOR * height / BLUR_FACTOR * 4) + width * height * 4);
		return blurMemory/BYTES_IN_MEGABYTE;
	}

	private Bitmap readPhoto(InputStream is) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// mark and reset are needed to read the same entry three times: bounds, EXIF rotation and
		// pixels.
		if (!is.markSupported()) is = new BufferedInputStream(is);

        // The mark covers 1 MB, so the bounds decode and the EXIF read must consume no more than
        // that before each reset.
        is.mark((int)BYTES_IN_MEGABYTE);
		BitmapFactory.decodeStream(is, null, options);

		int screenWidth = DisplayInfo.getScreenWidth();
		int screenHeight = DisplayInfo.getScreenHeight();
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		// Aims for an image no wider than the larger screen side; a 4000 px wide photo on a
		// 1920x1080 screen rounds 2.08 to 2.
		int sSize = Math.round((float) imageWidth / Math.max(screenWidth, screenHeight));
        sSize = IntUtil.toPowerOfTwo(sSize);

		// double the sample size until photo, mask and blur fit into the available memory
		int nSteps = 10;
		double availableMb = MemoryUtil.getAvailableMb();
		for(int i=0; i<nSteps; i++) {
            double photoMb = imageWidth/sSize*imageHeight/sSize*4/BYTES_IN_MEGABYTE;
            double maskMb = imageWidth/sSize*imageHeight/sSize*4/BYTES_IN_MEGABYTE;
			double blurMb = findBlurMemoryMb(imageWidth / sSize, imageHeight / sSize);
			double requiredMb = photoMb + maskMb + blurMb;
			RsSystem.log("readPhoto(), availableMb=" + availableMb + ", requiredMb=" + requiredMb + ", sampleSize=" + sSize
					+ ", photoMb="  + photoMb + ", maskMb=" + maskMb + ", blurMb=" + blurMb);
			if (requiredMb * 1.25 < availableMb) break;
			sSize *= 2;
		}

		BitmapFactory.Options newopt = new BitmapFactory.Options();
        newopt.inSampleSize = sSize;
		newopt.inMutable = true;
        RsSystem.log("NEW PHOTO OPTIONS, Display: " + screenWidth + " : " + screenHeight +" Image: " + imageWidth + " : " +imageHeight+" sSize: "+newopt.inSampleSize);

		is.reset();
		int rotation = ExifUtils.getRotation(is);
		is.reset();

		RsSystem.log("photo, before decodeStream(), availableMb=" + MemoryUtil.getAvailableMb());
		Bitmap bm = BitmapFactory.decodeStream(is, null, newopt);
		RsSystem.log("photo, after decodeStream(), availableMb=" + MemoryUtil.getAvailableMb());
		if (bm == null) {
			throw new IOException("Can't load photo");
		} else {
			RsSystem.log("NEW PHOTO loaded, Dimensions "+ bm.getWidth()+" : "+bm.getHeight()+", rotation "+rotation);
		}

		Bitmap rotated = BitmapUtil.rotate(bm, rotation);
		RsSystem.log("photo, after rotateBitmap(), availableMb=" + MemoryUtil.getAvailableMb());
		// The rotation may swap width and height but does not change this factor.
		scale = 1/(float)(sSize);
		return rotated;
	}

	public static class Builder extends TextureLoadTask.Builder {

		private final BaseTexture myTexture;

		private LandscapeInfo myLandscapeInfo;

		public Builder(BaseTexture texture, LandscapeInfo landscapeInfo) {
			myTexture = texture;
			myLandscapeInfo = landscapeInfo;
		}

		@Override
		public TextureLoadTask create() {
			return new PictureLandscapeTextureLoadTask(myTexture, myLandscapeInfo);
		}
	}
}

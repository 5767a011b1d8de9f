/*
 * Shows a bitmap behind a centred frame with the screen's aspect ratio, shades everything outside
 * the frame, and lets the user pan and pinch-zoom the bitmap under it. The whole framing is a
 * pivot (the image point under the frame's centre) and a scale. place() rebuilds the frame and
 * sets both, clamp() bounds them, onDraw() turns them into a matrix, and the getters convert them
 * back to photo pixels. setRealPhotoSampleSize and setCropEventListener must come before setImage
 * or setLandscapeOrientationInfo, since place() reads the sample size and calls the listener.
 */
package yo.lib.skyeraser.core.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import rs.lib.geom.Size;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * Shows the photo filling a frame of the screen's shape; one finger pans it, two zoom it.
 * Positions are in photo pixels: the image shown is the photo reduced by the sample size.
 */
public class CropImageView extends View {
	/**
	 * Called at the end of every place(), after the frame and framing are set: first onCropReady,
	 * then positionRotateButtons.
	 */
	public interface CropEventListener {
		void onCropReady();

		void positionRotateButtons();
	}

	/**
	 * The largest scale is this many times myMinScale; a minimum of 0.5 allows up to 2 view pixels
	 * per image pixel.
	 */
	private static final float MAX_ZOOM = 4;

	private final Paint myShadePaint = new Paint();
	private final Matrix myMatrix = new Matrix();
	private final Rect myFrame = new Rect();
	private CropEventListener myListener;
	private Bitmap myImage;
	/**
	 * Photo pixels per image pixel: the getters multiply by it, and place() divides the info's
	 * pivot by it.
	 */
	private int mySampleSize = 1;
	private int myOrientation;
	/** The framing shown until the photo is panned or zoomed. */
	private LandscapeInfo.OrientationInfo myInfo;
	/** View pixels per image pixel, 0 until the image is placed. */
	private float myScale;
	/**
	 * The smallest scale at which the image still covers the whole frame; place() sets it.
	 */
	private float myMinScale;
	/** The image point at the frame's centre, in image pixels. */
	private float myPivotX;
	private float myPivotY;
	/**
	 * The last event's touch centre, finger distance and pointer count, which the next move is
	 * measured against.
	 */
	private float myLastX;
	private float myLastY;
	private float myLastDistance;
	private int myLastCount;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myShadePaint.setColor(0x99000000);
	}

	public void setCropEventListener(CropEventListener listener) {
		myListener = listener;
	}

	/**
	 * A framing held for another orientation is dropped.
	 */
	public void setCurrentOrientation(int orientation) {
		if (orientation != myOrientation) myInfo = null;
		myOrientation = orientation;
	}

	/**
	 * Frames the photo as the info says; null keeps the photo as it is shown.
	 */
	public void setLandscapeOrientationInfo(LandscapeInfo.OrientationInfo info) {
		myInfo = info;
		place();
	}

	public void setRealPhotoSampleSize(int sampleSize) {
		mySampleSize = sampleSize;
	}

	/**
	 * Shows a new image, framed by the orientation info if one is set, else filling the frame
	 * at its centre.
	 */
	public void setImage(Bitmap image, int orientation) {
		setCurrentOrientation(orientation);
		myImage = image;
		// Zero makes place() centre the new image at the minimum scale when no info framing is
		// set, instead of carrying over the old pivot and scale.
		myScale = 0;
		place();
	}

	public Rect getPreviewFrameRect() {
		return new Rect(myFrame);
	}

	/**
	 * The photo point at the frame's centre.
	 */
	public PointF getPhotoPivot() {
		if (myInfo != null && myInfo.getPivot() != null) return new PointF(myInfo.getPivot().x, myInfo.getPivot().y);
		// Image pixels times the sample size: pivot x 500 with sample size 2 gives 1000.
		return new PointF(myPivotX * mySampleSize, myPivotY * mySampleSize);
	}

	/**
	 * The photo area the frame shows.
	 */
	public Size getUndisclosedSize() {
		if (myInfo != null && myInfo.getUndisclosedSize() != null) return myInfo.getUndisclosedSize();
		// Frame pixels divided by view pixels per image pixel give image pixels, and times the
		// sample size give photo pixels: a 563-wide frame at scale 2.5 with sample size 2 shows
		// 563 / 2.5 * 2 = 450.4.
		return new Size(myFrame.width() / myScale * mySampleSize, myFrame.height() / myScale * mySampleSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	/**
	 * Fits the frame in the view and the image in the frame, then tells the listener.
	 */
	private void place() {
		// Nothing is placed until there is both an image and a laid-out size; onSizeChanged and
		// setImage call again later.
		if (myImage == null || getWidth() == 0) return;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float aspect = (float) metrics.widthPixels / metrics.heightPixels;
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Fits the largest rectangle of the screen's aspect inside the padded area. In a 1000 by
		// 1000 view on a 1080 by 1920 screen (aspect 0.5625), w = 1000 exceeds 562.5, so w becomes
		// 563 and h stays 1000.
		if (w > h * aspect) {
			w = Math.round(h * aspect);
		} else {
			h = Math.round(w / aspect);
		}
		// Centres the frame in the whole view: 563 wide in 1000 spans 218 to 781.
		myFrame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		// The larger ratio covers the frame in both directions: a 2000 by 1500 image in a 563 by
		// 1000 frame gives max(0.28, 0.67) = 0.67.
		myMinScale = Math.max((float) w / myImage.getWidth(), (float) h / myImage.getHeight());
		// An info framing with both parts overrides any current pan and zoom; it is in photo
		// pixels, so the pivot is divided down to image pixels.
		if (myInfo != null && myInfo.getPivot() != null && myInfo.getUndisclosedSize() != null) {
			myPivotX = myInfo.getPivot().x / mySampleSize;
			myPivotY = myInfo.getPivot().y / mySampleSize;
			Size size = myInfo.getUndisclosedSize();
			// The larger ratio keeps the frame from showing more than the undisclosed size in
			// either direction. 600 by 800 in a 563 by 1000 frame with sample size 2 gives
			// max(0.94, 1.25) * 2 = 2.5.
			myScale = Math.max(w / size.width, h / size.height) * mySampleSize;
		} else if (myScale == 0) {
			myScale = myMinScale;
			myPivotX = myImage.getWidth() / 2f;
			myPivotY = myImage.getHeight() / 2f;
		}
		// Runs on every branch, so an info framing outside the zoom range or the image is pulled
		// back in.
		clamp();
		myListener.onCropReady();
		myListener.positionRotateButtons();
	}

	/**
	 * Keeps the zoom within its range and the frame within the image.
	 */
	private void clamp() {
		// Since the scale is at least myMinScale, the frame in image pixels is never wider or
		// taller than the image, so the pivot ranges below are never empty.
		myScale = Math.max(myMinScale, Math.min(myScale, myMinScale * MAX_ZOOM));
		float halfWidth = myFrame.width() / 2f / myScale;
		float halfHeight = myFrame.height() / 2f / myScale;
		// The pivot stays at least half a frame from each edge. A 563-wide frame at scale 0.67
		// spans about 844 image pixels, so in a 2000-wide image x stays within 422 to 1578.
		myPivotX = Math.max(halfWidth, Math.min(myPivotX, myImage.getWidth() - halfWidth));
		myPivotY = Math.max(halfHeight, Math.min(myPivotY, myImage.getHeight() - halfHeight));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (myImage == null || myScale == 0) return;
		// Maps an image point p to (p - pivot) * scale + frame centre, which puts the pivot on the
		// frame's centre.
		myMatrix.setTranslate(-myPivotX, -myPivotY);
		myMatrix.postScale(myScale, myScale);
		myMatrix.postTranslate(myFrame.exactCenterX(), myFrame.exactCenterY());
		canvas.drawBitmap(myImage, myMatrix, null);
		// the photo outside the frame is shaded
		canvas.drawRect(0, 0, getWidth(), myFrame.top, myShadePaint);
		canvas.drawRect(0, myFrame.bottom, getWidth(), getHeight(), myShadePaint);
		canvas.drawRect(0, myFrame.top, myFrame.left, myFrame.bottom, myShadePaint);
		canvas.drawRect(myFrame.right, myFrame.top, getWidth(), myFrame.bottom, myShadePaint);
	}

	/**
	 * The fingers' centre pans the photo; with two fingers their distance zooms it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (myImage == null || myScale == 0) return false;
		int count = event.getPointerCount();
		float x = 0;
		float y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		// Only the first two pointers set the zoom distance; with one finger it is 0, which turns
		// zooming off below.
		float distance = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
		// A pointer going or coming starts a new gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == myLastCount) {
			// The zoom is applied before the pan, so the pan uses the new scale; fingers spreading
			// from 100 to 150 apart multiply the scale by 1.5.
			if (distance > 0 && myLastDistance > 0) myScale *= distance / myLastDistance;
			// Moving the fingers right by dx view pixels moves the pivot left by dx / scale image
			// pixels, so the photo follows the fingers.
			myPivotX -= (x - myLastX) / myScale;
			myPivotY -= (y - myLastY) / myScale;
			// A hand framing replaces the info, so the getters report it and the next place()
			// keeps it.
			myInfo = null;
			clamp();
		}
		myLastX = x;
		myLastY = y;
		myLastDistance = distance;
		myLastCount = count;
		return true;
	}
}

// Stand-in for the renderer's wait screen: fades its alpha on its thread, draws nothing.
package yo.lib.ui.screen.wait;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import rs.lib.task.Task;
import rs.lib.thread.ThreadController;
import rs.lib.thread.ThreadManager;
import yo.lib.model.location.LocationManager;

/**
 * fadeIn and fadeOut move the alpha to 1 or 0 at a speed of one per fadeIntervalSec, one step a
 * frame on the thread that created the screen. Their callbacks get true when the fade completes;
 * false when a fade the other way, instantFadeIn or dispose interrupts it.
 */
public class WaitScreen {
	private static final long FRAME_MS = 16;

	public float fadeIntervalSec = 1;

	private final ThreadController myThreadController = ThreadManager.geti().getCurrentThreadController();
	private final Handler myHandler = new Handler(Looper.myLooper());
	private final ArrayList<FinishCallback> myCallbacks = new ArrayList<FinishCallback>();
	private float myAlpha;
	private float myTarget;
	private boolean myVisible;
	private boolean myDisposed;
	private LocationManager myLocationManager;
	private Task myTask;

	public interface FinishCallback {
		void onFinish(boolean success);
	}

	private final Runnable myFrame = new Runnable() {
		@Override
		public void run() {
			float step = FRAME_MS / (fadeIntervalSec * 1000);
			myAlpha = myTarget > myAlpha ? Math.min(myTarget, myAlpha + step) : Math.max(myTarget, myAlpha - step);
			if (myAlpha == myTarget) endFade(true);
			else myHandler.postDelayed(this, FRAME_MS);
		}
	};

	public void fadeIn(FinishCallback callback) {
		fade(1, callback);
	}

	public void fadeOut(FinishCallback callback) {
		fade(0, callback);
	}

	public void instantFadeIn() {
		if (myTarget != 1) endFade(false);
		myTarget = 1;
		myAlpha = 1;
	}

	/**
	 * A fade the other way interrupts the running one; a fade the same way joins it.
	 */
	private void fade(float target, FinishCallback callback) {
		if (target != myTarget) endFade(false);
		myTarget = target;
		myCallbacks.add(callback);
		myHandler.removeCallbacks(myFrame);
		myHandler.postDelayed(myFrame, FRAME_MS);
	}

	private void endFade(boolean success) {
		myHandler.removeCallbacks(myFrame);
		ArrayList<FinishCallback> callbacks = new ArrayList<FinishCallback>(myCallbacks);
		myCallbacks.clear();
		for (FinishCallback callback : callbacks) {
			callback.onFinish(success);
		}
	}

	public void dispose() {
		myDisposed = true;
		endFade(false);
	}

	public boolean isDisposed() {
		return myDisposed;
	}

	public float getAlpha() {
		return myAlpha;
	}

	public ThreadController getThreadController() {
		return myThreadController;
	}

	public void setVisible(boolean visible) {
		myVisible = visible;
	}

	/** Asks for a redraw; nothing is drawn here. */
	public void invalidate() {
	}

	public void setLocationManager(LocationManager locationManager) {
		myLocationManager = locationManager;
	}

	/** The task whose progress the screen shows. */
	public void setTask(Task task) {
		myTask = task;
	}
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on one Looper thread through a Handler.
 */
public class ThreadController {
	private final Looper myLooper;
	private final Handler myHandler;

	public ThreadController(Looper looper) {
		myLooper = looper;
		myHandler = new Handler(looper);
	}

	/**
	 * Queues the runnable on the controller's thread, after what is already queued there.
	 */
	public void queueEvent(Runnable r) {
		myHandler.post(r);
	}

	public void post(Runnable r) {
		myHandler.post(r);
	}

	/**
	 * Throws IllegalStateException when called from another thread.
	 */
	public void assertThread() {
		if (Looper.myLooper() != myLooper) {
			throw new IllegalStateException("wrong thread: " + Thread.currentThread().getName()
				+ ", expected " + myLooper.getThread().getName());
		}
	}
}

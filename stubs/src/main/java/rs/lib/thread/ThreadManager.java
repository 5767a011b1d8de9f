// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.thread;

import android.os.Looper;

import java.util.HashMap;

/**
 * Keeps one ThreadController per Looper thread.
 */
public class ThreadManager {
	private static final ThreadManager ourInstance = new ThreadManager();

	private final HashMap<Looper, ThreadController> myControllers = new HashMap<Looper, ThreadController>();

	public static ThreadManager geti() {
		return ourInstance;
	}

	/**
	 * The controller of the calling thread, created on first use. The thread must have a Looper.
	 */
	public synchronized ThreadController getCurrentThreadController() {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			throw new IllegalStateException("thread has no Looper: " + Thread.currentThread().getName());
		}
		ThreadController controller = myControllers.get(looper);
		if (controller == null) {
			controller = new ThreadController(looper);
			myControllers.put(looper, controller);
		}
		return controller;
	}
}

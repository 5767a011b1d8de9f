// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.util;

import android.os.Handler;
import android.os.Looper;

import rs.lib.event.Event;
import rs.lib.event.EventDispatcher;

/**
 * Dispatches tick every delay ms on the creating thread's Looper, repeatCount times (0: until
 * stopped). start() (re)schedules the next tick one delay from now.
 */
public class Timer {
	public EventDispatcher tick = new EventDispatcher();

	private long myDelay;
	private final int myRepeatCount;
	private int myCount;
	private boolean myIsRunning;
	private final Handler myHandler = new Handler(Looper.myLooper());
	private final Runnable myTick = new Runnable() {
		@Override
		public void run() {
			myCount++;
			if (myRepeatCount != 0 && myCount >= myRepeatCount) {
				myIsRunning = false;
			} else {
				myHandler.postDelayed(this, myDelay);
			}
			tick.dispatch(new Event("tick"));
		}
	};

	public Timer(long delay, int repeatCount) {
		myDelay = delay;
		myRepeatCount = repeatCount;
	}

	public void setDelay(long delay) {
		myDelay = delay;
	}

	public void start() {
		myHandler.removeCallbacks(myTick);
		myCount = 0;
		myIsRunning = true;
		myHandler.postDelayed(myTick, myDelay);
	}

	public void stop() {
		myHandler.removeCallbacks(myTick);
		myIsRunning = false;
	}

	public boolean isRunning() {
		return myIsRunning;
	}
}

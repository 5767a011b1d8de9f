/*
 * Times one lightning bolt on the calling thread's looper, using three runnables that start()
 * posts at once: flash on, flash off and finish. The sound and callbacks are read only when each
 * moment comes, so they can be set any time before it. dispose() drops the pending runnables and
 * the callbacks.
 */
package yo.lib.stage.model.thunder;

import android.os.Handler;
import android.os.Looper;

import rs.lib.sound.SoundPool;

/**
 * One lightning bolt. start() waits delay ms, then the flash starts (its sound plays) and lasts
 * flashDuration ms; the bolt finishes lifetime ms after its flash started, or when the flash ends
 * if that is later. dispose() cancels what has not happened yet.
 */
public class Thunderbolt {
	public interface Callback {
		void run(Thunderbolt bolt);
	}

	/**
	 * Shared by all bolts; each new bolt takes the next number, starting at 1.
	 */
	private static int ourUinCounter = 0;

	public float pan;
	public SoundPool.Sound sound;
	public Callback onFlashStart;
	public Callback onFlashEnd;
	public Callback onFinish;

	private final int myUin = ++ourUinCounter;
	private final float myPower;
	private final long myDelay;
	private final long myLifetime;
	private final long myFlashDuration;
	private boolean myIsFlash;
	private Handler myHandler;

	public Thunderbolt(float power, long delay, long lifetime, long flashDuration) {
		myPower = power;
		myDelay = delay;
		myLifetime = lifetime;
		myFlashDuration = flashDuration;
	}

	public void start() {
		// The handler uses the calling thread's Looper, so start() must run on a looper thread,
		// and every callback runs on that thread.
		myHandler = new Handler(Looper.myLooper());
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				myIsFlash = true;
				if (sound != null) sound.play();
				if (onFlashStart != null) onFlashStart.run(Thunderbolt.this);
			}
		}, myDelay);
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				myIsFlash = false;
				if (onFlashEnd != null) onFlashEnd.run(Thunderbolt.this);
			}
		}, myDelay + myFlashDuration);
		// With delay 200, flash 100 and lifetime 1000, the flash lasts from 200 to 300 and the
		// bolt finishes at 1200. With lifetime 50 it finishes at 300, after the flash end, which
		// was posted first.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onFinish != null) onFinish.run(Thunderbolt.this);
			}
		}, myDelay + Math.max(myLifetime, myFlashDuration));
	}

	public void dispose() {
		// The handler belongs to this bolt alone, so removing everything with null cancels only
		// this bolt's pending runnables; before start() there are none.
		if (myHandler != null) myHandler.removeCallbacksAndMessages(null);
		myIsFlash = false;
		onFlashStart = null;
		onFlashEnd = null;
		onFinish = null;
	}

	public boolean isFlash() {
		return myIsFlash;
	}

	public float getPower() {
		return myPower;
	}

	public int getUin() {
		return myUin;
	}
}

/*
 * Simulates thunderstorm lightning: while play is on and the moment's weather has a thunderstorm,
 * a timer repeatedly starts a random series of thunderbolts and then reschedules itself after a
 * random 5 to 15 second delay (scaled by the system time scale). Each bolt reports flash start,
 * flash end and finish through callbacks, which re-derive the current flash power as the strongest
 * flashing bolt and forward events to the public dispatchers. Power changes are pushed to the
 * stage model, which reads isFlash, getPower and findFlashCoverAlpha. A sound pool lives only
 * while the timer should run, and only the first bolt of each series plays a sound.
 */
package yo.lib.stage.model;

import java.util.ArrayList;

import rs.lib.Range;
import rs.lib.RsSystem;
import rs.lib.event.BaseEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.SoundManager;
import rs.lib.sound.SoundPool;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;
import rs.lib.util.Timer;

import yo.lib.stage.model.thunder.Thunderbolt;
import yo.lib.stage.model.thunder.ThunderboltEvent;

public final class ThunderModel {

	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			startThunder();
		}
	};

	private Thunderbolt.Callback onThunderboltFlashStart = new Thunderbolt.Callback() {
		@Override
		public void run(Thunderbolt bolt) {
			updateThunderboltPower();
			ThunderboltEvent event = new ThunderboltEvent("boltFlashStart", bolt);
			onFlashStart.dispatch(event);
		}
	};

	private Thunderbolt.Callback onThunderboltFlashEnd = new Thunderbolt.Callback() {
		@Override
		public void run(Thunderbolt bolt) {
			updateThunderboltPower();
			ThunderboltEvent event = new ThunderboltEvent("boltFlashEnd", bolt);
			onFlashEnd.dispatch(event);
		}
	};

	private Thunderbolt.Callback onThunderboltFinish = new Thunderbolt.Callback() {
		@Override
		public void run(Thunderbolt bolt) {
			// A bolt that is not in the list, for example one dropped by stopThunder replacing the
			// list, is logged and ignored.
			int index = myBolts.indexOf(bolt);
			if (index == -1) {
				RsSystem.error("ThunderModel.onThunderboltFinish(), bolt not found, bolt.uin=" + bolt.getUin());
				return;
			}
			myBolts.remove(index);
			updateThunderboltPower();

			ThunderboltEvent event = new ThunderboltEvent("boltFinish", bolt);
			onFinish.dispatch(event);
		}
	};
	public rs.lib.event.EventDispatcher onStart;
	public rs.lib.event.EventDispatcher onFlashStart;
	public rs.lib.event.EventDispatcher onFlashEnd;
	public rs.lib.event.EventDispatcher onFinish;

	private YoStageModel myModel;
	private Timer myTimer;
	private ArrayList<Thunderbolt> myBolts;
	private Range myThunderDelayRange = new Range(5000, 15000);
	private Range myNBoltsRange = new Range(1, 3);
	private Range myBoltStartRange = new Range(200, 700);
	private Range myBoltLifetimeRange = new Range(100, 300);
	private Range myPowerRange = new Range(0.4f, 1);
	private boolean myIsPlay = true;
	private float myPower = 0;
	private SoundPool mySoundPool;

	/**
	 * The timer is created idle; it only starts once validatePlay finds play on and a thunderstorm
	 * present.
	 */
	public ThunderModel(YoStageModel model) {
        myModel = model;
        myTimer = new Timer(1000, 0);
        myTimer.tick.add(onTick);
        myBolts = new ArrayList<Thunderbolt>();
        onStart = new rs.lib.event.EventDispatcher();
        onFlashStart = new rs.lib.event.EventDispatcher();
        onFlashEnd = new rs.lib.event.EventDispatcher();
        onFinish = new rs.lib.event.EventDispatcher();
    }

	public void dispose() {
        stopThunder();
        myTimer.tick.remove(onTick);
        if (mySoundPool != null) {
            mySoundPool.dispose();
            mySoundPool = null;
        }
    }

    /**
     * Re-checks the weather, since a thunderstorm appearing or ending must turn the timer on or
     * off.
     */
    void onMomentModelChange(BaseEvent e) {
        validatePlay();
    }

	public void setPlay(boolean isPlay) {
		if (myIsPlay != isPlay) {
			myIsPlay = isPlay;
			validatePlay();
		}
	}

	private void validatePlay() {
		boolean haveThunderstorm = myModel.momentModel.weather.sky.thunderstorm.have();
		boolean timerToBeOn = myIsPlay && haveThunderstorm;
		if (myTimer.isRunning() != timerToBeOn) {
			if (timerToBeOn) {
				SoundManager soundManager = myModel.soundManager;
				if(soundManager != null){
					// The sound pool exists only while the timer should run and is disposed on the
					// off branch. With effects disabled the timer stays off, so the pool is kept.
					if(mySoundPool != null) RsSystem.error("ThunderModel, mySoundPool is not null");
					else mySoundPool = new SoundPool(soundManager);
				}
                startThunder();
			} else {
				if(mySoundPool != null){
					mySoundPool.dispose();
					mySoundPool = null;
				}
                stopThunder();
			}
		}
	}

	/**
	 * Called both when play begins and on each timer tick; with effects disabled it starts nothing
	 * and does not reschedule, leaving the timer idle.
	 */
	private void startThunder() {
		if(RsSystem.disableEffects) return;
		int nBolts = Math.round(RandomUtil.nextInRange(myNBoltsRange));
		// The series shares one base pan, and each bolt is offset by up to 0.4 and clamped, so a
		// base of 0.8 plus 0.3 gives 1.
		float initPan = RandomUtil.nextFloat(-1, 1);
		for (int i = 0; i < nBolts; i++) {
            long delay = (long)Math.floor(RsSystem.timeScale*RandomUtil.nextInRange(myBoltStartRange));
            float power = RandomUtil.nextInRange(myPowerRange);
            long lifetime = (long)Math.floor(RsSystem.timeScale*RandomUtil.nextInRange(myBoltLifetimeRange));

			// One noise value drives both the flash length (50 to 200 ms) and the sound volume (1
			// down to 0.1) across noise 1 to 5.
			float noise = RandomUtil.nextFloat(1, 5);
			long flashDuration = (long)MathUtil.map(noise, 1, 5, 50, 200);
			float volume = MathUtil.map(noise, 1, 5, 1, .1f);

			Thunderbolt bolt = new Thunderbolt(power, delay, lifetime, flashDuration);

			float pan = RandomUtil.nextFloat(-.4f, .4f);
			pan = initPan + pan;
			pan = Math.min(1, Math.max(-1, pan));
			bolt.pan = pan;
			// only the first bolt of a series gets a sound
			if (mySoundPool != null && i == 0) {
				String soundId = "yolib/thunder-"+ StringUtil.format(RandomUtil.nextInt(1, 5));
				SoundPool.Sound sound = mySoundPool.getSound(soundId);
				sound.pan = initPan;
				sound.volume = volume;
				bolt.sound = sound;
			}

			bolt.onFlashStart = onThunderboltFlashStart;
			bolt.onFlashEnd = onThunderboltFlashEnd;
			bolt.onFinish = onThunderboltFinish;

			// The bolt is listed and announced before start so its callbacks find it in myBolts.
			myBolts.add(bolt);

			ThunderboltEvent event = new ThunderboltEvent("boltStart", bolt);
			onStart.dispatch(event);

			bolt.start();
		}

		igniteThunderTimer();
	}

	private void stopThunder() {
		// Disposal goes through a snapshot so any change to myBolts while bolts are disposed
		// cannot upset the loop.
		int count = myBolts.size();
		ArrayList<Thunderbolt> bolts = new ArrayList<Thunderbolt>(count);
		for (int i = 0; i < count; i++) {
			bolts.add(myBolts.get(i));
		}
		for (int i = 0; i < bolts.size(); i++) {
			Thunderbolt bolt = bolts.get(i);
			bolt.dispose();
		}
		myBolts = new ArrayList<Thunderbolt>();

		myTimer.stop();
		// With the list emptied the power falls to 0, and the model is told if it was flashing.
		updateThunderboltPower();
	}

	private void igniteThunderTimer() {
		long d = (long)Math.floor(RsSystem.timeScale*RandomUtil.nextInRange(myThunderDelayRange));
		myTimer.setDelay(d);
		myTimer.start();
	}

	/**
	 * The model is notified only on an actual change, so repeated flash events at the same power
	 * stay silent.
	 */
	private void updateThunderboltPower() {
		float v = computeThunderboltPower();
		if (myPower != v) {
			myPower = v;
			myModel.onThunderChange();
		}
	}

	/**
	 * Bolts that are not flashing add nothing, so the result is 0 between flashes and otherwise
	 * the largest flashing power.
	 */
	private float computeThunderboltPower() {
		float power = 0;
		for (int i = 0; i < myBolts.size(); i++) {
			Thunderbolt bolt = myBolts.get(i);
			if (!bolt.isFlash()) continue;
			if (bolt.getPower() > power) power = bolt.getPower();
		}
		return power;
	}

	public boolean isFlash() {
		return myPower > 0;
	}

	/**
	 * Half the power, plus 0.2 above power 0.8 and capped at 1: power 0.5 gives 0.25, power 0.9
	 * gives 0.65.
	 */
	public float findFlashCoverAlpha() {
		float alpha = getPower()*0.5f;
		if (getPower() > 0.8f) {
			alpha += 0.2f;
			if (alpha > 1) alpha = 1;
		}
		return alpha;
	}

	public ArrayList<Thunderbolt> getBolts() {
		return myBolts;
	}

	public float getPower() {
		return myPower;
	}
}

/*
 * Tests ThunderModel's bolt series on a real MainActivity stage, advancing looper time with idle.
 * setUp registers one listener on the start, flash start and finish signals. It logs each event
 * type, records started bolts, and on every flash start checks that the model's power equals the
 * strongest flashing bolt. storm sets the thunderstorm flag on the moment model's weather and
 * applies it. The tests cover series timing and sound, stopping on pause, destroy or storm end,
 * and the flash cover alpha formula.
 */
package yo.lib.stage.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.app.activity.MainActivity;
import yo.lib.stage.YoStage;
import yo.lib.stage.model.thunder.Thunderbolt;
import yo.lib.stage.model.thunder.ThunderboltEvent;

@RunWith(RobolectricTestRunner.class)
public class ThunderModelTest {
	private ActivityController<MainActivity> activity;
	private YoStage stage;
	private YoStageModel model;
	private ThunderModel thunder;
	private final ArrayList<String> events = new ArrayList<>();
	private final ArrayList<Thunderbolt> started = new ArrayList<>();

	@Before
	public void setUp() {
		stage = (activity = Robolectric.buildActivity(MainActivity.class).setup()).get().getStageController().getStage();
		// Zero-length idle runs the posted start-up work without advancing the clock.
		idle(0);
		model = stage.getModel();
		thunder = model.thunderModel;
		EventListener log = new EventListener() {
			@Override
			public void onEvent(Event e) {
				Thunderbolt bolt = ((ThunderboltEvent) e).bolt;
				events.add(e.getType());
				if (e.getType().equals("boltStart")) started.add(bolt);
				if (e.getType().equals("boltFlashStart")) {
					assertTrue(bolt.isFlash());
					float max = 0;
					for (Thunderbolt b : thunder.getBolts()) if (b.isFlash()) max = Math.max(max, b.getPower());
					assertEquals(max, thunder.getPower(), 0);
				}
			}
		};
		thunder.onStart.add(log);
		thunder.onFlashStart.add(log);
		thunder.onFinish.add(log);
	}

	private void storm(boolean have) {
		model.momentModel.weather.sky.thunderstorm.setHave(have);
		model.momentModel.invalidateAll();
		model.momentModel.apply();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int count(String type) {
		int n = 0;
		for (String t : events) if (t.equals(type)) n++;
		return n;
	}

	@Test
	public void thunderstormRunsSeriesOfBolts() {
		final int[] changes = {0};
		model.onChange.add(e -> changes[0]++);
		idle(20000);
		// With no thunderstorm, twenty seconds pass without a bolt.
		assertTrue(started.isEmpty());
		storm(true);
		int n = started.size();
		// Turning the storm on starts a series at once with one to three bolts, all of them listed
		// as current.
		assertTrue(n >= 1 && n <= 3);
		assertEquals(started, thunder.getBolts());
		Thunderbolt first = started.get(0);
		assertNotNull(first.sound);
		assertTrue(first.sound.volume >= .1f && first.sound.volume <= 1);
		// Only the first bolt carries a sound; every bolt's pan stays within 0.41 of it.
		for (Thunderbolt b : started) assertEquals(first.sound.pan, b.pan, .41f);
		for (int i = 1; i < n; i++) assertNull(started.get(i).sound);

		idle(1000);
		// Within one second every bolt has flashed and finished, the sound has played once, and
		// power is back to 0.
		assertEquals(n, count("boltFlashStart"));
		assertEquals(n, count("boltFinish"));
		assertEquals(1, first.sound.playCount);
		assertTrue(changes[0] >= 2);
		assertTrue(thunder.getBolts().isEmpty());
		assertEquals(0, thunder.getPower(), 0);

		idle(3990);
		// 4990 ms after the series began no new bolt has started; 10010 ms later a new series has.
		assertEquals(n, started.size());
		idle(10010);
		assertTrue(started.size() > n);
		n = started.size();
		activity.pause().stop().destroy();
		// Once the activity is destroyed, no further bolts start.
		idle(20000);
		assertEquals(n, started.size());
	}

	@Test
	public void pauseOrStormEndStopsSeries() {
		storm(true);
		while (thunder.getPower() == 0) idle(10);
		ArrayList<Thunderbolt> bolts = new ArrayList<>(thunder.getBolts());
		stage.setPlay(false);
		assertTrue(thunder.getBolts().isEmpty());
		assertEquals(0, thunder.getPower(), 0);
		// Pausing clears the bolts, zeroes power, ends their flashes, and posts no later events.
		for (Thunderbolt b : bolts) assertFalse(b.isFlash());
		int n = events.size();
		idle(20000);
		assertEquals(n, events.size());

		int s = started.size();
		stage.setPlay(true);
		// Resuming play starts a new series immediately.
		assertTrue(started.size() > s);
		assertFalse(thunder.getBolts().isEmpty());
		storm(false);
		assertTrue(thunder.getBolts().isEmpty());
		n = events.size();
		idle(20000);
		assertEquals(n, events.size());
	}

	@Test
	public void flashCoverAlpha() {
		storm(true);
		boolean low = false, high = false;
		// Samples every 10 ms for up to 200 s of looper time, until both a low and a high power
		// have been seen.
		for (int i = 0; i < 200000 && !(low && high); i += 10) {
			idle(10);
			float p = thunder.getPower();
			if (p == 0) continue;
			// Alpha is half the power, plus 0.2 above 0.8; for example p = 0.9 gives 0.45 + 0.2 =
			// 0.65, and p = 0.5 gives 0.25.
			assertEquals(p * .5f + (p > .8f ? .2f : 0), thunder.findFlashCoverAlpha(), 1e-6);
			if (p > .8f) high = true; else low = true;
		}
		assertTrue(low && high);
	}
}

/*
 * Robolectric tests of MainActivity's start-up and of how the stage controller reacts. Most tests
 * build the activity and drain the main looper through open, then drive one behaviour each. The
 * behaviours are the wait screen during landscape loading, a settings change reaching the cloud
 * animation, accelerometer parallax, counted sleep requests, and a landscape host event starting
 * the alarm list.
 */
package yo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import yo.host.control.StageController;
import yo.host.control.WaitScreenController;
import yo.host.model.options.SettingsFlags;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeHostEvent;
import yo.lib.stage.landscape.LandscapeInfoCollection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Runs only tasks that are already due; unlike idleFor, it does not move the clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	@Test
	public void opensAndLoadsLandscapeBehindWaitScreen() {
		// Only created, not set up, so the signal listeners are in place before idle runs the
		// start-up work.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		final YoStage stage = activity.getStageController().getStage();
		WaitScreenController wait = activity.getWaitScreenController();
		final boolean[] seen = new boolean[2];
		// Records whether the stage's current task was still running when the wait screen started,
		// which shows the screen covers the loading.
		wait.startSignal.add(e -> seen[0] = stage.getTaskManager().getCurrentTask().isRunning());
		wait.finishSignal.add(e -> seen[1] = true);
		idle();
		assertTrue(seen[0]);
		assertTrue(stage.isInitialized());
		assertEquals(LandscapeInfoCollection.VILLAGE_ID, stage.getLandscape().info.getId());
		assertNull(stage.getLandscapeError());
		assertEquals(16, stage.mediumFontStyle.size);
		assertNotNull(stage.getRenderer().resources.getTextureManager().fontStyleFactory);
		// After a plain idle the wait screen is still fully opaque; its finish needs clock time,
		// which idleFor supplies below.
		assertFalse(seen[1]);
		assertEquals(1, wait.getWaitScreen().getAlpha(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(seen[1]);
		assertFalse(wait.isRunning());
		assertEquals(0, wait.getWaitScreen().getAlpha(), 0);
	}

	@Test
	public void settingsChangeReachesCloudsUntilDispose() {
		StageController controller = open().getStageController();
		YoStage.AmelieController clouds = controller.getStage().getClassicSky().cloudsBox.cumulusClouds.getAmelieController();
		assertTrue(clouds.isEnabled());
		// The clouds change only after idle, so the setting is delivered through the looper, not
		// at once.
		SettingsFlags.setCloudsAnimated(false);
		assertTrue(clouds.isEnabled());
		idle();
		assertFalse(clouds.isEnabled());
		// After dispose the setting no longer reaches the clouds, so turning it back on leaves
		// them off.
		controller.dispose();
		SettingsFlags.setCloudsAnimated(true);
		idle();
		assertFalse(clouds.isEnabled());
	}

	@Test
	public void parallaxFollowsTiltWhenEnabled() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(sensor);
		YoStage stage = open().getStageController().getStage();
		// Gravity split equally between y and z makes a 45 degree tilt on Y and none on X.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 5, 5}).build());
		idle();
		assertEquals(0, stage.getParallaxX(), 0.01);
		assertEquals(45, stage.getParallaxY(), 0.01);
		// With parallax off, a new tilt is ignored and both axes read exactly 0.
		stage.setParallaxEnabled(false);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {5, 0, 5}).build());
		idle();
		assertEquals(0, stage.getParallaxX(), 0);
		assertEquals(0, stage.getParallaxY(), 0);
	}

	@Test
	public void sleepResumesAfterLastRelease() {
		StageController controller = open().getStageController();
		// Sleep requests are counted: two requests need two releases before play resumes.
		controller.requestSleep();
		controller.requestSleep();
		controller.releaseSleep();
		assertFalse(controller.getStage().isPlay());
		controller.releaseSleep();
		assertTrue(controller.getStage().getModel().isPlay());
		controller.dispose();
		// One release more than the requests, after dispose; the test only needs it not to throw.
		controller.releaseSleep();
	}

	@Test
	public void openAlarmClockStartsAlarmList() {
		YoStage stage = open().getStageController().getStage();
		// Dispatched as a landscape would send it; the stage answers by starting AlarmListActivity
		// with FLAG_ACTIVITY_CLEAR_TOP.
		stage.getLandscape().onHostEvent.dispatch(new LandscapeHostEvent("openAlarmClock"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmListActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Building the activity from the very intent that was started checks that it opens from
		// what the stage sent.
		assertEquals("Alarm clock", Robolectric.buildActivity(AlarmListActivity.class, intent).setup().get().getTitle());
	}
}

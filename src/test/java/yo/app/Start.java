package yo.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yo.app.activity.MainActivity;
import yo.host.control.WaitScreenController;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;

/**
 * The start command (see README): opens the main screen under Robolectric, lets its loading
 * finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		YoStage stage = activity.getStageController().getStage();
		Landscape landscape = stage.getLandscape();
		WaitScreenController wait = activity.getWaitScreenController();
		System.out.println("Main screen: " + activity.getTitle());
		System.out.println("  stage: " + (stage.isInitialized() ? "initialised" : "not initialised")
			+ ", " + (stage.isPlay() ? "playing" : "paused")
			+ ", location " + stage.getModel().getLocation().getResolvedId()
			+ ", font sizes " + stage.mediumFontStyle.size + "/" + stage.smallFontStyle.size);
		System.out.println("  landscape: " + landscape.info.getName() + " (" + landscape.info.getId() + "), "
			+ (landscape.texture == null ? "no picture" : "picture " + landscape.texture.width + "x" + landscape.texture.height)
			+ ", error " + stage.getLandscapeError());
		System.out.println("  wait screen: alpha " + wait.getWaitScreen().getAlpha() + ", "
			+ (wait.isRunning() ? "waiting" : "waiting finished"));
	}
}

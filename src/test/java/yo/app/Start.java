/*
 * Runs the app headless under Robolectric and prints what it sees instead of asserting.
 * MainActivity is built and set up, and the main looper's clock is moved one second so loading and
 * the wait screen's fade can finish. The stage, landscape and wait screen are reported first.
 * Widget id 1 is then bound to ForecastWidgetProvider with size options and sent an update
 * broadcast. Once the looper is drained, the labels are read back from the widget view Robolectric
 * inflated.
 */
package yo.app;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yo.app.activity.MainActivity;
import yo.host.control.WaitScreenController;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.widget.forecast.ForecastWidgetProvider;

/**
 * The start command (see README): opens the main screen under Robolectric, lets its loading
 * finish, places one forecast widget and prints what the screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idleFor moves the fake clock forward, so tasks delayed by up to a second run too, not
		// only those already due.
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

		AppWidgetManager widgets = AppWidgetManager.getInstance(activity.getApplication());
		// Robolectric refuses to bind unless this is allowed, so it must come before
		// bindAppWidgetIdIfAllowed.
		shadowOf(widgets).setAllowedToBindAppWidgets(true);
		ComponentName widgetProvider = new ComponentName(activity, ForecastWidgetProvider.class);
		Bundle widgetOptions = new Bundle();
		// Sizes in dp, as a launcher reports them for a placed widget.
		widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
		widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
		widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 130);
		widgets.bindAppWidgetIdIfAllowed(1, widgetProvider, widgetOptions);
		// The intent names the component and carries EXTRA_APPWIDGET_IDS but no single
		// EXTRA_APPWIDGET_ID. The provider's onReceive therefore passes it to AppWidgetProvider,
		// which calls onUpdate for id 1.
		activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widgetProvider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		// Runs what the broadcast queued on the main looper before the widget's view is read.
		shadowOf(Looper.getMainLooper()).idle();
		View widget = shadowOf(widgets).getViewFor(1);
		StringBuilder shown = new StringBuilder("Forecast widget: " + ((TextView) widget.findViewById(R.id.location_name)).getText() + ", days:");
		ViewGroup widgetDays = widget.findViewById(R.id.days);
		for (int i = 0; i < widgetDays.getChildCount(); i++) {
			// Each child of days is one day cell; its day_label holds the today string or the
			// formatted date.
			shown.append(" [").append(((TextView) widgetDays.getChildAt(i).findViewById(R.id.day_label)).getText()).append("]");
		}
		shown.append(", times:");
		ViewGroup widgetTimes = widget.findViewById(R.id.times);
		for (int i = 0; i < widgetTimes.getChildCount(); i++) {
			shown.append(" ").append(((TextView) widgetTimes.getChildAt(i).findViewById(R.id.time_label)).getText());
		}
		System.out.println(shown);
	}
}

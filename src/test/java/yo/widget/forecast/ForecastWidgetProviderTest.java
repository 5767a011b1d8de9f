/*
 * Robolectric tests of ForecastWidgetProvider, driven as a launcher and the system drive it: the
 * widget ID is bound with size options, then update, options-changed and deleted broadcasts go to
 * the provider, and the asserts read the views the shadow AppWidgetManager holds for that ID. Taps
 * fire the cells' click intents, and the main looper is idled after each broadcast or tap so the
 * provider's work is done before checking. The shared Host's widget settings and tracker record
 * what the taps and sizes did.
 */
package yo.widget.forecast;

import static android.appwidget.AppWidgetManager.ACTION_APPWIDGET_DELETED;
import static android.appwidget.AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED;
import static android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_OPTIONS;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import yo.app.R;
import yo.app.activity.MainActivity;
import yo.host.Host;

/**
 * The widget placed, resized and tapped as a launcher and the system do it; the default display is
 * 320x470 dp at density 1, in portrait; a cell is 64 dp wide.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastWidgetProviderTest {
	private static final int ID = 5;
	private final Host host = (Host) RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(host);
	private final ComponentName provider = new ComponentName(host, ForecastWidgetProvider.class);

	/**
	 * Sizes are in dp, equal to px at density 1; the tests show the max height deciding the times
	 * row in portrait (130 shows it, 123 hides it) and the min height deciding it in landscape.
	 */
	private static Bundle options(int minWidth, int minHeight, int maxHeight) {
		Bundle b = new Bundle();
		b.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
		b.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
		b.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
		return b;
	}

	private void broadcast(Intent i) {
		// An explicit broadcast to the provider; idling runs onReceive and anything it posts.
		host.sendBroadcast(i.setComponent(provider));
		shadowOf(getMainLooper()).idle();
	}

	/** Bound with its options, then the system's first update. */
	private void place(Bundle options) {
		// The shadow binds only when allowed.
		shadowOf(manager).setAllowedToBindAppWidgets(true);
		manager.bindAppWidgetIdIfAllowed(ID, provider, options);
		broadcast(new Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, new int[] {ID}));
	}

	private void resize(Bundle options) {
		// Options are stored in the manager before the broadcast, as the system does.
		manager.updateAppWidgetOptions(ID, options);
		broadcast(new Intent(ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(EXTRA_APPWIDGET_ID, ID).putExtra(EXTRA_APPWIDGET_OPTIONS, options));
	}

	private ViewGroup row(int id) {
		return shadowOf(manager).getViewFor(ID).findViewById(id);
	}

	private void tap(int rowId, int index) {
		row(rowId).getChildAt(index).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static String day(int delta) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, delta);
		// The same format the asserts apply to stored moments: day(0) is today, day(2) two days
		// on.
		return TimeUtil.formatDate(c.getTime());
	}

	/** The time of the shown day that the first time cell sends. */
	private String tappedTime() {
		tap(R.id.times, 0);
		List<Intent> sent = shadowOf(host).getBroadcastIntents();
		// The tap's broadcast is the last one the host sent.
		return sent.get(sent.size() - 1).getStringExtra("time");
	}

	@After
	public void delete() {
		// Removes the widget after each test, as the system does when the widget leaves the
		// screen.
		broadcast(new Intent(ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, ID));
	}

	@Test
	public void placingBuildsViewsForTheOptionsSize() {
		place(options(250, 80, 130));
		// Three 64 dp cells fit in 250 dp; the first is labelled Today.
		assertEquals(3, row(R.id.days).getChildCount());
		TextView live = row(R.id.days).getChildAt(0).findViewById(R.id.day_label);
		assertEquals("Today", live.getText().toString());
		assertEquals(View.VISIBLE, row(R.id.times).getVisibility());
		assertEquals(3, row(R.id.times).getChildCount());
		// Only the max height drops, from 130 to 123, and that hides the times row in portrait.
		resize(options(250, 80, 123));
		assertEquals(View.GONE, row(R.id.times).getVisibility());

		shadowOf(manager).getViewFor(ID).findViewById(R.id.btn_configuration).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ForecastWidgetConfigurationActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the button's intent, the activity sets RESULT_OK with the widget ID on setup.
		Activity activity = Robolectric.buildActivity(ForecastWidgetConfigurationActivity.class, intent).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals("Location: Home", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void suspiciousWidthIsReplacedAndSameSizeIsNotRebuilt() {
		// A min width of 0 is reported to the tracker and replaced.
		place(options(0, 80, 130));
		// (320 - 64) px fit four cells
		assertEquals(4, row(R.id.days).getChildCount());
		List<Map<String, String>> hits = host.getTracker().hits;
		assertEquals("suspicious widget bounds 2", hits.get(0).get("action"));
		row(R.id.days).removeAllViews();
		// 400 dp exceeds the 320 dp display; the test expects a second hit and the emptied row
		// left alone, i.e. the same replacement width and no rebuild.
		resize(options(400, 80, 130));
		assertEquals(0, row(R.id.days).getChildCount());
		assertEquals(2, hits.size());
		// 200 dp is a new size, so the views are rebuilt.
		resize(options(200, 80, 130));
		assertEquals(3, row(R.id.days).getChildCount());
		assertEquals(View.VISIBLE, row(R.id.times).getVisibility());

		RuntimeEnvironment.setQualifiers("+land");
		host.onConfigurationChanged(host.getResources().getConfiguration());
		shadowOf(getMainLooper()).idle();
		// In landscape the min height is used.
		assertEquals(View.GONE, row(R.id.times).getVisibility());
	}

	@Test
	public void tappingDaysSelectsThem() {
		place(options(250, 80, 130));
		// The third day becomes the selected item and the home moment moves to that day; only its
		// cell gets a non-zero background.
		tap(R.id.days, 2);
		assertEquals(2, host.getWidgetSettings().getSelectedItem(ID));
		assertEquals(day(2), TimeUtil.formatDate(host.getWidgetSettings().getLocationMoment("#home").getLocalTime()));
		assertEquals(0xccffffff, ((ColorDrawable) row(R.id.days).getChildAt(2).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) row(R.id.days).getChildAt(1).getBackground()).getColor());

		int[] events = new int[1];
		host.getWidgetSettings().onChange.add(e -> events[0]++);
		// The day shown: the views are rebuilt, no moment is stored.
		row(R.id.days).getChildAt(2).performClick();
		row(R.id.days).removeAllViews();
		shadowOf(getMainLooper()).idle();
		assertEquals(3, row(R.id.days).getChildCount());
		assertEquals(0, events[0]);

		tap(R.id.days, 0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("open", intent.getAction());
		// Arguments are evaluated left to right, so the moment is read after tappedTime's tap has
		// set it.
		assertEquals(tappedTime(), TimeUtil.formatTime(host.getWidgetSettings().getLocationMoment("home").getLocalTime()));
	}

	@Test
	public void locationEventsSetTheMoment() {
		place(options(250, 80, 130));
		Moment moment = new Moment();
		moment.setLocalDay(TimeUtil.parseDate(day(2)));
		row(R.id.days).removeAllViews();
		// Setting the moment from outside rebuilds the row on idle for that day.
		host.getWidgetSettings().setLocationMoment("#home", moment);
		shadowOf(getMainLooper()).idle();
		assertEquals(3, row(R.id.days).getChildCount());
		assertEquals(day(2) + "T00:00", tappedTime());

		host.getWidgetSettings().setLocationMoment("#HOME", moment);
		shadowOf(getMainLooper()).idle();
		assertEquals(day(0) + "T00:00", tappedTime());
	}
}

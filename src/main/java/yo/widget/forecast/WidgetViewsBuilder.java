/*
 * Turns a location, its MomentModel and a ViewsConfig into RemoteViews. Callers set the size,
 * tallness, buttons layout, selection and callback, then call buildRemoteViews, which may be
 * called again after any change. Each call starts from a new root layout and refills the days,
 * times and buttons rows. Click intents come from two factories, one per row, and are used only
 * when the config is clickable.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rs.lib.time.TimeUtil;
import yo.app.R;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.moment.MomentModel;

/**
 * Builds a forecast widget's RemoteViews for its size: a row of day cells (today live first, one per
 * forecast_cell_width that fits the width), when tall a row of time cells of the shown day, then the
 * buttons.
 */
public class WidgetViewsBuilder {
	public static final int BASE_COLOR = 0x222222;

	/**
	 * Colors and layout resources for one widget style. layoutId must hold forecast_root,
	 * location_name, days, times and buttons, and the cell layouts must hold the ids set on them
	 * below.
	 */
	public static class ViewsConfig {
		public boolean monochrome;
		public int backgroundColor;
		public int textColor;
		public int selectedBackgroundColor;
		public int layoutId;
		public int liveDayCellLayoutId;
		public int dayCellLayoutId;
		public int timeCellLayoutId;
		public int weatherIconsId;
		/**
		 * When false, no cell gets a click intent and neither factory is called.
		 */
		public boolean clickable;
	}

	public interface Callback {
		/**
		 * Adds to the built views before they are returned.
		 */
		void populateViews(RemoteViews views);
	}

	public interface PendingIntentFactory {
		/**
		 * @param weekIndex the day cell's index, 0 for today
		 * @param d noon of the cell's day
		 */
		PendingIntent create(int weekIndex, boolean live, LocationInfo info, Date d);
	}

	private final Context myContext;
	private final MomentModel myMomentModel;
	private final Location myLocation;
	private final ViewsConfig myConfig;
	private final PendingIntentFactory myDayIntentFactory;
	private final WidgetModelListener.PendingIntentFactory myTimeIntentFactory;
	private int myWidth;
	private int myHeight;
	private boolean myTall;
	private int myButtonsLayoutId;
	private Callback myCallback;
	/**
	 * Starts at 0, so today's cell is highlighted until something else is chosen.
	 */
	private int mySelectedItem;

	public WidgetViewsBuilder(Context context, MomentModel momentModel, Location location, ViewsConfig config,
			PendingIntentFactory dayIntentFactory, WidgetModelListener.PendingIntentFactory timeIntentFactory) {
		myContext = context;
		myMomentModel = momentModel;
		myLocation = location;
		myConfig = config;
		myDayIntentFactory = dayIntentFactory;
		myTimeIntentFactory = timeIntentFactory;
	}

	public RemoteViews buildRemoteViews() {
		String packageName = myContext.getPackageName();
		RemoteViews views = new RemoteViews(packageName, myConfig.layoutId);
		views.setInt(R.id.forecast_root, "setBackgroundColor", myConfig.backgroundColor);
		views.setTextColor(R.id.location_name, myConfig.textColor);
		LocationInfo info = LocationInfoCollection.geti().get(myLocation.getResolvedId());
		// How many cells fit the width: 700 pixels with 160-pixel cells gives 4, and a width of 0
		// still gives 1.
		int count = Math.max(1, myWidth / myContext.getResources().getDimensionPixelSize(R.dimen.forecast_cell_width));

		// The views may be reapplied over the last ones, so the rows are emptied first.
		views.removeAllViews(R.id.days);
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d", Locale.getDefault());
		// Today at noon, as the day factory's date promises; each loop step moves it one calendar
		// day.
		Calendar day = TimeUtil.dayAt(new Date(), 12);
		for (int i = 0; i < count; i++) {
			boolean live = i == 0;
			// Cell 0 uses the live layout and the today string; the others show the short weekday
			// and day of month, such as "Mon 3" in English.
			RemoteViews cell = new RemoteViews(packageName, live ? myConfig.liveDayCellLayoutId : myConfig.dayCellLayoutId);
			Date date = day.getTime();
			cell.setTextViewText(R.id.day_label, live ? myContext.getString(R.string.forecast_today) : dayFormat.format(date));
			cell.setTextColor(R.id.day_label, myConfig.textColor);
			cell.setImageViewResource(R.id.weather_icon, myConfig.weatherIconsId);
			if (myConfig.monochrome) {
				// In monochrome the icon is tinted with the text color.
				cell.setInt(R.id.weather_icon, "setColorFilter", myConfig.textColor);
			}
			// 0 is fully transparent, so cells that are not selected show the widget's background.
			cell.setInt(R.id.day_cell, "setBackgroundColor", i == mySelectedItem ? myConfig.selectedBackgroundColor : 0);
			if (myConfig.clickable) {
				cell.setOnClickPendingIntent(R.id.day_cell, myDayIntentFactory.create(i, live, info, date));
			}
			views.addView(R.id.days, cell);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		views.removeAllViews(R.id.times);
		views.setViewVisibility(R.id.times, myTall ? View.VISIBLE : View.GONE);
		if (myTall) {
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			// Uses the moment's local day, so the times follow the day shown rather than today.
			Calendar time = TimeUtil.dayAt(myMomentModel.moment.getLocalTime(), 12);
			for (int i = 0; i < count; i++) {
				// Evenly spread over the shown day from midnight.
				time.set(Calendar.HOUR_OF_DAY, i * 24 / count);
				Date date = time.getTime();
				RemoteViews cell = new RemoteViews(packageName, myConfig.timeCellLayoutId);
				cell.setTextViewText(R.id.time_label, timeFormat.format(date));
				cell.setTextColor(R.id.time_label, myConfig.textColor);
				if (myConfig.clickable) {
					cell.setOnClickPendingIntent(R.id.time_cell,
							myTimeIntentFactory.create(AppWidgetManager.INVALID_APPWIDGET_ID, info, date));
				}
				views.addView(R.id.times, cell);
			}
		}

		views.removeAllViews(R.id.buttons);
		// A layout id of 0 means no buttons, but the row is still emptied.
		if (myButtonsLayoutId != 0) {
			views.addView(R.id.buttons, new RemoteViews(packageName, myButtonsLayoutId));
		}
		if (myCallback != null) {
			// Runs last, so anything it sets overrides what the builder set.
			myCallback.populateViews(views);
		}
		return views;
	}

	public int getWidth() {
		return myWidth;
	}

	public void setWidth(int width) {
		myWidth = width;
	}

	public int getHeight() {
		return myHeight;
	}

	public void setHeight(int height) {
		myHeight = height;
	}

	public void setTall(boolean tall) {
		myTall = tall;
	}

	public void setButtonsLayout(int layoutResId) {
		myButtonsLayoutId = layoutResId;
	}

	public void setCallback(Callback callback) {
		myCallback = callback;
	}

	/**
	 * The index of the day cell shown in selectedBackgroundColor.
	 */
	public void setSelectedItem(int item) {
		mySelectedItem = item;
	}
}

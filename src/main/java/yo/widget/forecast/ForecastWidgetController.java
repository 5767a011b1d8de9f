/*
 * Drives a forecast home-screen widget: it sizes a WidgetViewsBuilder from the host's reported
 * widget options, builds the views and pushes them through AppWidgetManager. The pending intents
 * built here send day, time or live selections back as update broadcasts to
 * ForecastWidgetProvider, or open MainActivity for the live cell. onReceive turns those broadcasts
 * into moment changes and the selected item kept in WidgetSettings. Listeners on the moment model
 * and on the widget settings are attached in onStart and detached in onStop, and each triggers a
 * redraw or a moment change.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;

import rs.lib.AppRuntime;
import rs.lib.Logger;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.DeviceUtil;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.app.activity.MainActivity;
import yo.host.Host;
import yo.host.LocationEvent;
import yo.host.widget.WidgetSettings;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.radar.utils.LayoutUtils;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

public class ForecastWidgetController extends WidgetController implements
		Host.Listener, WidgetViewsBuilder.Callback {

	/**
	 * Holds the layout, size, selection and callback set up here; updateRemoteViews asks it for
	 * fresh RemoteViews on each redraw.
	 */
	private final WidgetViewsBuilder viewsBuilder;
	/**
	 * Raw options as reported by the host, kept unadjusted so that each call to adjustWidgetSize
	 * starts from the host's values.
	 */
	private WidgetOptions options;

	public ForecastWidgetController(Context context, WidgetInfo widgetInfo) {
		super(context, widgetInfo);

		// Builds the click intent for each forecast cell: the live cell opens the app and the
		// other cells broadcast an update that carries the cell index and date.
		WidgetViewsBuilder.PendingIntentFactory forecastPanelPendingIntentFactory = new WidgetViewsBuilder.PendingIntentFactory() {

			@Override
			public PendingIntent create(int weekIndex, boolean live, LocationInfo info, Date d) {
				Intent intent = createIntent(live, weekIndex);
				putDateExtras(intent, d);
				return createPendingIntent(intent, live);
			}
		};

		WidgetModelListener.PendingIntentFactory pendingIntentFactory =
				new WidgetModelListener.PendingIntentFactory() {

					@Override
					public PendingIntent create(int appWidgetId, LocationInfo info, Date d) {
						Intent intent = new Intent(getContext(), ForecastWidgetProvider.class);
						intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetModel.getWidgetInfo().id);
						putLocationExtras(intent, info, d);
						// A time of the shown day keeps the selected day.
						intent.putExtra("extra_item_id", Host.getInstance().getWidgetSettings().getSelectedItem(widgetModel.getWidgetInfo().id));
						// PendingIntents that differ only in extras are matched as the same one,
						// so each gets a fresh request code; otherwise FLAG_UPDATE_CURRENT would
						// overwrite the extras of earlier cells.
						WidgetController.requestCodeCounter++;
						return PendingIntent.getBroadcast(getContext(), WidgetController.requestCodeCounter, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
				};

		WidgetViewsBuilder.ViewsConfig wConfig = new WidgetViewsBuilder.ViewsConfig();
		wConfig.monochrome = true;
		wConfig.backgroundColor = 0xccffffff;
		// The OR forces the alpha byte to fully opaque, whatever BASE_COLOR holds.
		wConfig.textColor = 0xff000000 | WidgetViewsBuilder.BASE_COLOR;
		wConfig.selectedBackgroundColor = 0xccffffff;
		wConfig.layoutId = R.layout.forecast_widget_layout;
		wConfig.liveDayCellLayoutId = R.layout.forecast_monochrome_live_day_cell;
		wConfig.dayCellLayoutId = R.layout.forecast_monochrome_day_cell;
		wConfig.timeCellLayoutId = R.layout.forecast_monochrome_time_cell;
		wConfig.weatherIconsId = R.drawable.weather_icons_00;
		wConfig.clickable = true;
		viewsBuilder = new WidgetViewsBuilder(context, widgetModel.getMomentModel(), widgetModel.getLocation(),
				wConfig, forecastPanelPendingIntentFactory, pendingIntentFactory);
		int widgetWidthPixels;
		int widgetHeightPixels;
		boolean tallEnough;
		// getAppWidgetOptions exists only from API 16, so older platforms fall back to fixed
		// sizes: 320 or 640 px wide and 110 dp high, always treated as tall.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this.context);
			Bundle options = widgetManager.getAppWidgetOptions(widgetInfo.id);
			this.options = new WidgetOptions(options);
			WidgetOptions adjustedOptions = adjustWidgetSize(this.options);
			widgetWidthPixels = LayoutUtils.convertDipToPixels(this.context, adjustedOptions.minWidth);
			widgetHeightPixels = LayoutUtils.convertDipToPixels(this.context, adjustedOptions.minHeight);
			tallEnough = isTallEnough(widgetHeightPixels);
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) AppRuntime.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			widgetWidthPixels = DeviceUtil.isLargeScreen(this.context) ? 640: 320;
			widgetHeightPixels = LayoutUtils.convertDipToPixels(this.context, 110);
			tallEnough = true;
		}

		viewsBuilder.setWidth(widgetWidthPixels);
		viewsBuilder.setHeight(widgetHeightPixels);
		viewsBuilder.setTall(tallEnough);
		viewsBuilder.setButtonsLayout(R.layout.forecast_buttons_cell_layout);
		viewsBuilder.setCallback(this);
		
		// Set last, after the builder is fully configured.
		initialized = true; 
	}

	/**
	 * If the widget size is suspicious then replace the min width with one computed from the display
	 */
	private WidgetOptions adjustWidgetSize(WidgetOptions options) {
		log("ForecastWidgetController", "checkProblemWidgetSize: %s", options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int minWidthPixels = LayoutUtils.convertDipToPixels(context, options.minWidth);
		int minSize = Math.min(dm.widthPixels, dm.heightPixels);
		Resources r = context.getResources();
		boolean isPortrait = r.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		boolean isSuspicious = minWidthPixels > minSize || minWidthPixels <= 0;

		WidgetOptions adjusted = options.copy();

		Host.getInstance().addListener(this);
		log("ForecastWidgetController", "checkProblemWidgetSize: isSuspiciousDevice=%b, isPortrait=%b", isSuspicious, isPortrait);
		if (isSuspicious && isPortrait) {
			int min = context.getResources().getDimensionPixelSize(R.dimen.forecast_cell_width);
			int customMinWidth = (int)((dm.widthPixels - min) / dm.density);
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("WidgetOptions:maxW=%d,maxH=%d,minW=%d,minH=%d", options.maxWidth, options.maxHeight, options.minWidth, options.minHeight));
			sb.append(",");
			sb.append(String.format("display:w=%d,h=%d,den=%f", dm.widthPixels, dm.heightPixels, dm.density));
			sb.append(",");
			sb.append("customMinWidth=" + customMinWidth);
			DeviceUtil.appendDeviceInfo(context, sb);
			// Reports the raw options, the display metrics and the replacement width as a debug
			// analytics event before the width is replaced.
			Host.getInstance().getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("debug")
					.setAction("suspicious widget bounds 2")
					.setLabel(sb.toString())
					.build());
			adjusted.minWidth = customMinWidth;
			log("ForecastWidgetController", "checkProblemWidgetSize: display:w=%d,h=%d,den=%f, customMinWidth=%d", dm.widthPixels, dm.heightPixels, dm.density, customMinWidth);
		}
		// In portrait the launcher gives the widget its max height, so that value is used as the
		// height to lay out against.
		if (isPortrait) {
			adjusted.minHeight = options.maxHeight;
		}
		log("ForecastWidgetController", "checkProblemWidgetSize: using %s", adjusted);
		return adjusted;
	}

	/**
	 * Live cells start an activity; all others send a broadcast back to the widget provider.
	 */
	private PendingIntent createPendingIntent(Intent intent, boolean live) {
		int requestCode = this.nextRequestCode();
		return live ?
				PendingIntent.getActivity(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
				: PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Intent createIntent(boolean live, int index) {
		Intent result;
		if (live) {
			result = new Intent(getContext(), MainActivity.class);
			// NEW_TASK is needed to start an activity from outside an activity context; SINGLE_TOP
			// reuses a MainActivity already on top.
			result.setAction("open");
			result.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			result = new Intent(getContext(), ForecastWidgetProvider.class);
			result.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			result.putExtra("extra_item_id", index);
		}
		return result;
	}

	/**
	 * onReceive parses "date" with TimeUtil.parseDate and gives it precedence over "time".
	 */
	private void putDateExtras(Intent i, Date date) {
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetModel.getWidgetInfo().id);
		i.putExtra("locationId", widgetModel.getLocation().getLocationId());
		i.putExtra("date", TimeUtil.formatDate(date));
	}

	@Override
	public void onAppWidgetOptionsChanged(Bundle newOptions) {
		super.onAppWidgetOptionsChanged(newOptions);
		log("ForecastWidgetController", "onAppWidgetOptionsChanged");
		this.options = new WidgetOptions(newOptions);
		updateWidgetSize();
	}

	/**
	 * Width, height and the tall flag are all set on the builder, but a redraw happens only when
	 * the pixel width or height differs from what the builder held.
	 */
	private void updateWidgetSize() {
		WidgetOptions adjustedOptions = adjustWidgetSize(this.options);
		int widgetWidthPixels = LayoutUtils.convertDipToPixels(context, adjustedOptions.minWidth);
		int oldWidgetWidthPixels = viewsBuilder.getWidth();
		int widgetHeightPixels = LayoutUtils.convertDipToPixels(context, adjustedOptions.minHeight);
		int oldWidgetHeightPixels = viewsBuilder.getHeight();
		boolean tallEnough = isTallEnough(widgetHeightPixels);
		viewsBuilder.setTall(tallEnough);
		viewsBuilder.setWidth(widgetWidthPixels);
		viewsBuilder.setHeight(widgetHeightPixels);
		if (oldWidgetWidthPixels != widgetWidthPixels || oldWidgetHeightPixels != widgetHeightPixels) {
			updateRemoteViews();
		}
	}

	/**
	 * Tall means at least 124 dp, converted to pixels for the current density.
	 */
	private boolean isTallEnough(int widgetHeightPixels) {
		return widgetHeightPixels >= LayoutUtils.convertDipToPixels(context, 124);
	}

	/**
	 * With no date, no "time" extra is written, and onReceive then falls back to switching the
	 * moment to live.
	 */
	protected void putLocationExtras(Intent i, LocationInfo info, Date selectedSrvDate) {
		i.putExtra("locationId", info.getId());
		if (selectedSrvDate != null) {
			i.putExtra("time", TimeUtil.formatTime(selectedSrvDate));
		}
	}

	@Override
	protected void onStart() {
		requestUpdate();

		widgetModel.getMomentModel().onChange.add(modelChangeListener);

		Host.getInstance().getWidgetSettings().onChange.add(locationChangeListener);
	}

	@Override
	protected void onStop() {
		widgetModel.getMomentModel().onChange.remove(modelChangeListener);
		Host.getInstance().getWidgetSettings().onChange.remove(locationChangeListener);
	}

	@Override
	public void populateViews(RemoteViews views) {
		populateCommonViews(views);

		// The configuration button gets its own request code so its PendingIntent does not replace
		// another one.
		requestCodeCounter++;
		Intent i = createActivityIntent(ForecastWidgetConfigurationActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCodeCounter, i, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btn_configuration, pendingIntent);
	}

	@Override
	public void onOrientationChanged(boolean isPortrait) {
		log("ForecastWidgetController", "onOrientationChanged: isPortrait=%b", isPortrait);
		// Sizes come from widget options, which exist only from API 16, so older platforms keep
		// their fixed size.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			updateWidgetSize();
			onRefresh();
		}
	}

	@Override
	protected void updateRemoteViews() {
		// The selected item is read per widget id on each redraw, so a selection saved by
		// onReceive shows on the next build.
		Host host = Host.getInstance();
		int selectedItem = host.getWidgetSettings().getSelectedItem(widgetModel.getWidgetInfo().id);
		log("ForecastWidgetController", "doUpdateRemoteViews: id=%d, selectedDay=%d", widgetModel.getWidgetInfo().id, selectedItem);
		viewsBuilder.setSelectedItem(selectedItem);
		RemoteViews views = viewsBuilder.buildRemoteViews();
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		widgetManager.updateAppWidget(getWidgetId(), views);
	}

	@Override
	public void onReceive(Intent i) {
		log("ForecastWidgetController", "onReceive: widgetId=%d, intent=%s", widgetModel.getWidgetInfo().id, i);
		Bundle args = i.getExtras();
		String locationId = args.getString("locationId");
		if (locationId == null) {
			return;
		}
		String serverDateIso = args.getString("date");
		Date serverDate = TimeUtil.parseDate(serverDateIso);
		String serverTimeIso = args.getString("time");
		Date serverTime = TimeUtil.parseTime(serverTimeIso);
		if (widgetModel == null) return;
		MomentModel momentModel = widgetModel.getMomentModel();
		Moment moment = momentModel.moment;
		boolean changed = false;
		if (serverDate != null) {

			if (TimeUtil.getDayDelta(moment.getLocalTime(), serverDate) != 0 || !"day".equals(moment.getDayPart())) {
				moment.setLocalDay(serverDate);
				changed = true;
			}
		} else if (serverTime != null) {

			if (moment.getLocalTimeMs() != serverTime.getTime()) {
				moment.setLocalTime(serverTime);
				changed = true;
			}
		} else if (!moment.isLive()) {
			moment.setLive();
			changed = true;
		}
		// Without the item extra the method returns before saving a selection or applying the
		// moment.
		if (!i.hasExtra("extra_item_id")) {
			Logger.log("ForecastWidgetController", "onReceive: selected item id missing!!!");
			return;
		}
		Host host = Host.getInstance();
		WidgetSettings settings = host.getWidgetSettings();
		settings.setSelectedItem(widgetModel.getWidgetInfo().id, i.getExtras().getInt("extra_item_id"));
		String widgetLocationId = settings.getSelectedLocationId();
		String resolvedWidgetLocationId = host.getModel().getLocationManager().resolveId(widgetLocationId);
		// With the moment untouched and the location matching the selected one, by raw or resolved
		// id, only the date/time selection is reported. Otherwise the moment is saved for that
		// location and the model is invalidated and reapplied.
		if (!changed && (StringUtil.equals(widgetLocationId, locationId) || StringUtil.equals(resolvedWidgetLocationId, locationId))) {
			onDateTimeSelected(serverDateIso, serverTimeIso);
		} else {
			settings.setLocationMoment(locationId, moment);
			moment.apply();
			momentModel.invalidateAll();
			momentModel.apply();
		}
	}

	@Override
	public void onRefresh() {
		if (!disposed) {
			requestUpdate();
		}
		
	}

	/**
	 * Widget bounds in dp as read from the host's options bundle; a key that is absent reads as 0.
	 */
	private static class WidgetOptions {

		public WidgetOptions(Bundle bundle) {
			maxWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
			minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			maxHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
			minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		}
		
		@Override
		public Object clone() {
			return copy();
		}
		
		private WidgetOptions() {
		}

		private int maxWidth;
		private int minWidth;
		private int maxHeight;
		private int minHeight;

		@Override
		public String toString() {
			return String.format("WidgetOptions:maxW=%d,maxH=%d,minW=%d,minH=%d", maxWidth, maxHeight, minWidth, minHeight);
		}
		
		public WidgetOptions copy() {
			WidgetOptions r = new WidgetOptions();
			r.minWidth = this.minWidth;
			r.minHeight = this.minHeight;
			r.maxHeight = this.maxHeight;
			r.maxWidth = this.maxWidth;
			return r;
		}
		
	}
	
	/**
	 * Redraws on each moment model change unless the controller has been disposed.
	 */
	private EventListener modelChangeListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			if (!disposed) {
				requestUpdate();
			}
		}
	};
	
	/**
	 * Acts only on events whose location id matches the widget's location id, ignoring case. If
	 * neither the location id nor its resolved id equals the event's id by StringUtil.equals, the
	 * moment is set live and applied. Otherwise the event's moment is copied into the widget's
	 * moment.
	 */
	private EventListener locationChangeListener = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			LocationEvent locationEvent = (LocationEvent)event;
			String currentId = widgetModel.getLocation().getLocationId();
			if (locationEvent.locationId.equalsIgnoreCase(currentId)) {
				Moment moment = widgetModel.getMomentModel().moment;
				Location location = widgetModel.getLocation();
				if (!StringUtil.equals(location.getLocationId(), locationEvent.locationId) && !StringUtil.equals(location.getResolvedId(), locationEvent.locationId)) {					
					moment.setLive();
					moment.apply();
					return;
				}
				moment.assign(locationEvent.moment);
			}
		}
	};
	
	
}

/*
 * Base for one home-screen widget's controller. The constructor builds the WidgetModel for the
 * widget's location and restores a saved moment, if there is one. start() and dispose() hand over
 * to the subclass's onStart and onStop. dispose also leaves Host's listeners and marks the
 * controller disposed. Redraws go through requestUpdate, which merges repeated calls and runs
 * updateRemoteViews on the location's thread, and skips it once the controller is disposed.
 */
package yo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import rs.lib.Logger;
import rs.lib.time.Moment;
import yo.app.R;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

/**
 * Drives one placed widget: holds its model (WidgetInfo, Location, MomentModel) and builds its views
 * on request. start() begins, dispose() ends it.
 */
public abstract class WidgetController implements Host.Listener {
	/**
	 * Shared by all controllers, so the request codes they hand out differ across widgets.
	 */
	public static int requestCodeCounter;

	protected final Context context;
	protected WidgetModel widgetModel;
	protected boolean initialized;
	protected boolean disposed;

	private boolean myUpdateRequested;

	/**
	 * The widget starts at the moment kept for its location, if any.
	 */
	public WidgetController(Context context, WidgetInfo widgetInfo) {
		this.context = context;
		Host host = Host.getInstance();
		Location location = new Location(host.getModel().getLocationManager(), widgetInfo.locationId);
		widgetModel = new WidgetModel(widgetInfo, location);
		Moment moment = host.getWidgetSettings().getLocationMoment(location.getLocationId());
		if (moment != null) {
			widgetModel.getMomentModel().moment.assign(moment);
		}
	}

	public void start() {
		onStart();
	}

	public void dispose() {
		onStop();
		Host.getInstance().removeListener(this);
		// Set after onStop, so an update already queued that runs later sees it and does nothing.
		disposed = true;
	}

	public Context getContext() {
		return context;
	}

	public int getWidgetId() {
		return widgetModel.getWidgetInfo().id;
	}

	protected static void log(String tag, String format, Object... args) {
		Logger.log(tag, String.format(format, args));
	}

	protected int nextRequestCode() {
		// Pre-increment, so the first code handed out is 1.
		return ++requestCodeCounter;
	}

	/**
	 * An intent that opens the activity for this widget (its id as EXTRA_APPWIDGET_ID).
	 */
	protected Intent createActivityIntent(Class<?> activityClass) {
		Intent i = new Intent(context, activityClass);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetId());
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	/**
	 * Shows the location's name.
	 */
	protected void populateCommonViews(RemoteViews views) {
		LocationInfo info = LocationInfoCollection.geti().get(widgetModel.getLocation().getResolvedId());
		// An unknown location shows an empty name rather than failing on null.
		views.setTextViewText(R.id.location_name, info == null ? "" : info.getName());
	}

	/**
	 * Asks for updateRemoteViews() on the location's thread; requests made before it runs are one.
	 */
	public void requestUpdate() {
		// While one update is queued, further calls stop here. The flag is cleared as the task
		// starts, before the update runs, so a request made during the update queues another.
		if (myUpdateRequested) return;
		myUpdateRequested = true;
		widgetModel.getLocation().getThreadController().queueEvent(new Runnable() {
			@Override
			public void run() {
				myUpdateRequested = false;
				if (!disposed) updateRemoteViews();
			}
		});
	}

	/**
	 * A date or time of the shown moment was picked again: the views show the selection.
	 */
	protected void onDateTimeSelected(String dateIso, String timeIso) {
		requestUpdate();
	}

	/**
	 * Does nothing here; a subclass that depends on the widget's size overrides it.
	 */
	public void onAppWidgetOptionsChanged(Bundle newOptions) {
	}

	/**
	 * A broadcast of one of the widget's cells.
	 */
	public abstract void onReceive(Intent i);

	public abstract void onRefresh();

	protected abstract void onStart();

	protected abstract void onStop();

	protected abstract void updateRemoteViews();
}

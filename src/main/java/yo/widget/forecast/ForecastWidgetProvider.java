/*
 * Receives the forecast widgets' broadcasts and routes each one to that widget's controller, kept
 * in a static map. getController creates and starts a controller the first time it is needed,
 * using the currently selected location, so any callback may be the first to arrive. onDeleted
 * disposes controllers and forgets them. The map lasts as long as the process.
 */
package yo.widget.forecast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import yo.host.Host;
import yo.widget.WidgetInfo;

/**
 * The forecast widgets' provider: one started ForecastWidgetController per placed widget, for the
 * life of the process; it gets the widget's new options and its cells' broadcasts.
 */
public class ForecastWidgetProvider extends AppWidgetProvider {
	/**
	 * Keyed by widget id. A new process starts it empty, and controllers are then recreated as
	 * broadcasts arrive.
	 */
	private static final SparseArray<ForecastWidgetController> ourControllers = new SparseArray<ForecastWidgetController>();

	private static ForecastWidgetController getController(Context context, int widgetId) {
		ForecastWidgetController controller = ourControllers.get(widgetId);
		if (controller == null) {
			String locationId = Host.getInstance().getWidgetSettings().getSelectedLocationId();
			// The application context is kept, since the controller outlives the context a single
			// broadcast is delivered with.
			controller = new ForecastWidgetController(context.getApplicationContext(), new WidgetInfo(widgetId, locationId));
			ourControllers.put(widgetId, controller);
			controller.start();
		}
		return controller;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			ForecastWidgetController controller = ourControllers.get(id);
			if (controller == null) {
				// Its start() builds the views.
				getController(context, id);
			} else {
				// An existing controller refreshes instead of being restarted.
				controller.onRefresh();
			}
		}
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		getController(context, appWidgetId).onAppWidgetOptionsChanged(newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			ForecastWidgetController controller = ourControllers.get(id);
			if (controller != null) {
				// Disposed before removal, so its queued updates are skipped. Ids without a
				// controller are ignored.
				controller.dispose();
				ourControllers.remove(id);
			}
		}
	}

	/**
	 * A cell's broadcast (ACTION_APPWIDGET_UPDATE with one EXTRA_APPWIDGET_ID) goes to the widget's
	 * controller; the system's broadcasts go to AppWidgetProvider.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
			// A cell broadcast can arrive in a fresh process, so the controller is created here if
			// needed.
			getController(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)).onReceive(intent);
			return;
		}
		super.onReceive(context, intent);
	}
}

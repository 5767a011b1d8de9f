/*
 * Declares only the factory through which a forecast widget's time cells get the PendingIntent
 * fired on a click.
 */
package yo.widget.forecast;

import android.app.PendingIntent;

import java.util.Date;

import yo.lib.model.location.LocationInfo;

/**
 * What the widget's time cells hand their clicks to.
 */
public class WidgetModelListener {
	public interface PendingIntentFactory {
		/**
		 * @param appWidgetId AppWidgetManager.INVALID_APPWIDGET_ID when the caller does not know the widget
		 * @param d the cell's time
		 */
		PendingIntent create(int appWidgetId, LocationInfo info, Date d);
	}
}

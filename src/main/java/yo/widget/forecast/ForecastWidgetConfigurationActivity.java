/*
 * The configuration screen shown when a forecast widget is placed; it asks nothing and accepts the
 * widget at once.
 */
package yo.widget.forecast;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import yo.app.R;
import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

/**
 * The forecast widget's configuration: shows the location the widgets show and gives RESULT_OK with
 * the widget's id, as a launcher expects before it places the widget.
 */
public class ForecastWidgetConfigurationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// INVALID_APPWIDGET_ID when no id was passed; the id is returned as it came.
		int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Host host = Host.getInstance();
		// The selected id is resolved first; if no info exists for the resolved id, that id itself
		// is shown as the name.
		String locationId = host.getModel().getLocationManager().resolveId(host.getWidgetSettings().getSelectedLocationId());
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		TextView view = new TextView(this);
		view.setText(getString(R.string.forecast_widget_location, info == null ? locationId : info.getName()));
		setContentView(view);
		// The result is set in onCreate, so the widget is accepted even if the user leaves with
		// Back.
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}
}

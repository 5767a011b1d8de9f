package yo.host.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import rs.lib.event.Signal;
import rs.lib.time.Moment;
import yo.host.LocationEvent;
import yo.lib.model.location.LocationManager;

/**
 * The widgets' settings, kept in SharedPreferences: the selected item of each widget, the location
 * the widgets show and the moment set for each location. onChange gets a LocationEvent when a
 * location's moment is set.
 */
public class WidgetSettings {
	public final Signal onChange = new Signal();

	private final SharedPreferences myPrefs;

	public WidgetSettings(Context context) {
		myPrefs = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
	}

	/**
	 * 0 (the live cell) until another item is set.
	 */
	public int getSelectedItem(int widgetId) {
		return myPrefs.getInt("selectedItem_" + widgetId, 0);
	}

	public void setSelectedItem(int widgetId, int itemId) {
		myPrefs.edit().putInt("selectedItem_" + widgetId, itemId).apply();
	}

	public String getSelectedLocationId() {
		return myPrefs.getString("selectedLocationId", LocationManager.HOME_ALIAS);
	}

	/**
	 * Keeps the moment (its time, or "live") and tells onChange.
	 */
	public void setLocationMoment(String locationId, Moment moment) {
		String value = moment.isLive() ? "live" : Long.toString(moment.getLocalTimeMs());
		myPrefs.edit().putString("moment_" + locationId, value).apply();
		onChange.dispatch(new LocationEvent(locationId, moment));
	}

	/**
	 * @return the moment kept for the location, or null
	 */
	public Moment getLocationMoment(String locationId) {
		String value = myPrefs.getString("moment_" + locationId, null);
		if (value == null) return null;
		Moment moment = new Moment();
		if (!"live".equals(value)) moment.setLocalTime(new Date(Long.parseLong(value)));
		return moment;
	}
}

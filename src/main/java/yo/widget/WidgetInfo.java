/*
 * A plain holder for a widget's id and location id; both fields are public and can be changed.
 */
package yo.widget;

/**
 * A placed widget: its id and the id of the location it shows.
 */
public class WidgetInfo {
	public int id;
	public String locationId;

	public WidgetInfo(int id, String locationId) {
		this.id = id;
		this.locationId = locationId;
	}
}

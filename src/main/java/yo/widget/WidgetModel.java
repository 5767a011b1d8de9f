/*
 * Groups a widget's info, its Location and a MomentModel the model creates itself. The info and
 * location are fixed at construction, and the same MomentModel instance serves for the whole life
 * of the model.
 */
package yo.widget;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * What a widget shows: its location and that location's moment.
 */
public class WidgetModel {
	private final WidgetInfo myWidgetInfo;
	private final Location myLocation;
	private final MomentModel myMomentModel = new MomentModel();

	public WidgetModel(WidgetInfo widgetInfo, Location location) {
		myWidgetInfo = widgetInfo;
		myLocation = location;
	}

	public WidgetInfo getWidgetInfo() {
		return myWidgetInfo;
	}

	public Location getLocation() {
		return myLocation;
	}

	public MomentModel getMomentModel() {
		return myMomentModel;
	}
}

package yo.host.model;

import yo.lib.model.location.LocationManager;
import yo.lib.stage.landscape.LandscapeManager;

/**
 * The app's model, built by the Host.
 */
public class HostModel {
	private final LocationManager myLocationManager = new LocationManager();
	private final LandscapeManager myLandscapeManager = new LandscapeManager();

	public LocationManager getLocationManager() {
		return myLocationManager;
	}

	public LandscapeManager getLandscapeManager() {
		return myLandscapeManager;
	}
}

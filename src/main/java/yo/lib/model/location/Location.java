package yo.lib.model.location;

import rs.lib.thread.ThreadController;
import rs.lib.thread.ThreadManager;

/**
 * A location used by a model, such as a widget's. It belongs to the thread it was created on.
 */
public class Location {
	private final String myLocationId;
	private final String myResolvedId;
	private final ThreadController myThreadController;

	/**
	 * @param locationId a location id or an alias such as LocationManager.HOME_ALIAS
	 */
	public Location(LocationManager manager, String locationId) {
		myLocationId = locationId;
		myResolvedId = manager.resolveId(locationId);
		myThreadController = ThreadManager.geti().getCurrentThreadController();
	}

	/**
	 * The id as given, possibly an alias.
	 */
	public String getLocationId() {
		return myLocationId;
	}

	public String getResolvedId() {
		return myResolvedId;
	}

	public ThreadController getThreadController() {
		return myThreadController;
	}
}

package yo.lib.model.location;

import java.util.HashMap;

/**
 * The known locations by id.
 */
public class LocationInfoCollection {
	private static final LocationInfoCollection ourInstance = new LocationInfoCollection();

	private final HashMap<String, LocationInfo> myInfos = new HashMap<String, LocationInfo>();

	public static LocationInfoCollection geti() {
		return ourInstance;
	}

	/**
	 * @return the location with the id, or null
	 */
	public synchronized LocationInfo get(String id) {
		return myInfos.get(id);
	}

	/**
	 * Registers the location under its id, replacing any earlier one.
	 */
	public synchronized void put(LocationInfo info) {
		myInfos.put(info.getId(), info);
	}
}

package yo.lib.model.location;

/**
 * What is known about a location: its id, its name and its default landscape.
 */
public class LocationInfo {
	private final String myId;
	private final String myName;
	private final String myLandscape;

	/**
	 * @param landscape the id of the location's default landscape, or null
	 */
	public LocationInfo(String id, String name, String landscape) {
		myId = id;
		myName = name;
		myLandscape = landscape;
	}

	public String getId() {
		return myId;
	}

	public String getName() {
		return myName;
	}

	/**
	 * The id of the location's default landscape, or null.
	 */
	public String getLandscape() {
		return myLandscape;
	}
}

package yo.lib.model.location;

/**
 * Knows the home location and resolves location aliases. Creating it registers the home location
 * in LocationInfoCollection.
 */
public class LocationManager {
	/** The alias that stands for the home location. */
	public static final String HOME_ALIAS = "#home";
	public static final String HOME_ID = "home";

	public LocationManager() {
		LocationInfoCollection.geti().put(new LocationInfo(HOME_ID, "Home", "com.yowindow.village"));
	}

	/**
	 * The real id of a location: HOME_ALIAS gives the home id, any other id is returned as is.
	 */
	public String resolveId(String id) {
		return HOME_ALIAS.equals(id) ? getHomeId() : id;
	}

	public String getHomeId() {
		return HOME_ID;
	}

	/**
	 * The selected location, HOME_ALIAS (nothing in this app selects another one).
	 */
	public String getSelectedId() {
		return HOME_ALIAS;
	}
}

/*
 * Process-wide registry of LandscapeInfo objects by id, reached through geti(). Every access goes
 * through a synchronized method, so the map is guarded by the collection's lock. put also stamps
 * the id into the info, so the key and the info's id always match.
 */
package yo.lib.stage.landscape;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The known landscapes by id. The built-in scene landscape VILLAGE_ID is registered from the
 * start; a file landscape is registered under its file uri when it is picked.
 */
public class LandscapeInfoCollection {
	public static final String VILLAGE_ID = "com.yowindow.village";

	private static final LandscapeInfoCollection ourInstance = new LandscapeInfoCollection();

	private final LinkedHashMap<String, LandscapeInfo> myInfos = new LinkedHashMap<String, LandscapeInfo>();

	private LandscapeInfoCollection() {
		// A scene landscape: it has no files, so its dir url is null.
		LandscapeInfo village = new LandscapeInfo(null);
		village.setName("Village");
		put(VILLAGE_ID, village);
	}

	public static LandscapeInfoCollection geti() {
		return ourInstance;
	}

	/**
	 * @return the landscape registered under the id, or null
	 */
	public synchronized LandscapeInfo get(String id) {
		return myInfos.get(id);
	}

	/**
	 * Registers the landscape under the id (replacing any earlier one) and gives it the id.
	 */
	public synchronized void put(String id, LandscapeInfo info) {
		// A repeated id replaces the info but keeps its first position in the LinkedHashMap's
		// order.
		info.setId(id);
		myInfos.put(id, info);
	}

	/**
	 * The registered ids, in the order they were first registered.
	 */
	public synchronized ArrayList<String> getIds() {
		// Returns a copy, so callers may change or iterate it while others register landscapes.
		return new ArrayList<String>(myInfos.keySet());
	}
}

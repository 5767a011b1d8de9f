/*
 * Answers, from the registered LandscapeInfo, whether a landscape id counts as a demo.
 */
package yo.lib.stage.landscape;

/**
 * Answers questions about landscapes for the app.
 */
public class LandscapeManager {
	/**
	 * A landscape is a demo when it is marked premium, as nothing in this app unlocks it.
	 * An unknown id is not a demo.
	 */
	public boolean isDemo(String id) {
		LandscapeInfo info = LandscapeInfoCollection.geti().get(id);
		return info != null && info.isPremium();
	}
}

package yo.lib.stage.model;

import yo.lib.model.location.Location;

/**
 * The model of the weather stage: its location and whether it plays.
 */
public class YoStageModel {
	private final Location myLocation;
	private boolean myPlay = true;

	public YoStageModel(Location location) {
		myLocation = location;
	}

	public Location getLocation() {
		return myLocation;
	}

	public void setPlay(boolean play) {
		myPlay = play;
	}

	public boolean isPlay() {
		return myPlay;
	}
}

/*
 * Ties together the stage's location, moment model and thunder. Moment changes and play changes
 * are passed on to ThunderModel, which calls back onThunderChange to fire onChange.
 */
package yo.lib.stage.model;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.sound.SoundManager;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The model of the weather stage: its location, its moment with the weather, whether it plays and
 * its thunder. onChange tells the renderer that the thunder flash changed.
 */
public class YoStageModel {
	public final MomentModel momentModel = new MomentModel();
	/**
	 * Not final, so it can be replaced after construction.
	 */
	public SoundManager soundManager = new SoundManager();
	public final ThunderModel thunderModel;
	public final Signal onChange = new Signal();
	private final Location myLocation;
	private boolean myPlay = true;

	public YoStageModel(Location location) {
		myLocation = location;
		// Created before the listener is added, so the listener always has a thunder model to pass
		// changes to.
		thunderModel = new ThunderModel(this);
		momentModel.onChange.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				thunderModel.onMomentModelChange(e);
			}
		});
	}

	public Location getLocation() {
		return myLocation;
	}

	public void setPlay(boolean play) {
		myPlay = play;
		thunderModel.setPlay(play);
	}

	public boolean isPlay() {
		return myPlay;
	}

	/**
	 * Package-private, for ThunderModel in this package; the event's type is "thunder".
	 */
	void onThunderChange() {
		onChange.dispatch(new Event("thunder"));
	}
}

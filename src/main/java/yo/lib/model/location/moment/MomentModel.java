package yo.lib.model.location.moment;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.time.Moment;
import yo.lib.model.weather.MomentWeather;

/**
 * A location's moment and what is shown for it. onChange tells of an applied change; the moment's
 * own applied changes are applied here too.
 */
public class MomentModel {
	public final Moment moment = new Moment();
	public final Signal onChange = new Signal();

	private boolean myInvalid;

	public MomentModel() {
		moment.onChange.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				invalidateAll();
				apply();
			}
		});
	}

	public void invalidateAll() {
		myInvalid = true;
	}

	/**
	 * Dispatches onChange when something was invalidated since the last apply.
	 */
	public void apply() {
		if (!myInvalid) return;
		myInvalid = false;
		onChange.dispatch(new Event("change"));
	}

	/** The moment's weather, from a weather server outside this code; clear until set. */
	public final MomentWeather weather = new MomentWeather();
}

package yo.host;

import rs.lib.event.Event;
import rs.lib.time.Moment;

/**
 * A location's moment was set.
 */
public class LocationEvent extends Event {
	public String locationId;
	public Moment moment;

	public LocationEvent(String locationId, Moment moment) {
		super("location");
		this.locationId = locationId;
		this.moment = moment;
	}
}

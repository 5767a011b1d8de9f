/*
 * An Event that carries only a type string naming what a landscape asks of its host.
 */
package yo.lib.stage.landscape;

import rs.lib.event.Event;

/**
 * What a landscape asks of the host, named by its type (e.g. "openAlarmClock").
 */
public class LandscapeHostEvent extends Event {
	public LandscapeHostEvent(String type) {
		super(type);
	}
}

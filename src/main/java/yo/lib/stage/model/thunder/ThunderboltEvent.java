/*
 * Carries the Thunderbolt it concerns, under whatever event type string the sender gives.
 */
package yo.lib.stage.model.thunder;

import rs.lib.event.Event;

public class ThunderboltEvent extends Event {
	public final Thunderbolt bolt;

	public ThunderboltEvent(String type, Thunderbolt bolt) {
		super(type);
		this.bolt = bolt;
	}
}

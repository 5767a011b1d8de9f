// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.event;

/**
 * An event named by its type.
 */
public class Event extends BaseEvent {
	public String type;

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

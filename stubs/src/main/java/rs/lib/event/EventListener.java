// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.event;

public interface EventListener {
	void onEvent(Event e);
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.event;

import java.util.ArrayList;

/**
 * Calls its listeners in the order they were added. dispatch works on a copy of the list, so a
 * listener may add or remove listeners (itself too) while it runs; a listener removed during a
 * dispatch and not yet called is skipped.
 */
public class EventDispatcher {
	private final ArrayList<EventListener> myListeners = new ArrayList<EventListener>();

	public EventDispatcher() {
	}

	public void add(EventListener listener) {
		if (!myListeners.contains(listener)) myListeners.add(listener);
	}

	public void remove(EventListener listener) {
		myListeners.remove(listener);
	}

	public void dispatch(Event e) {
		ArrayList<EventListener> copy = new ArrayList<EventListener>(myListeners);
		for (EventListener listener : copy) {
			if (myListeners.contains(listener)) listener.onEvent(e);
		}
	}
}

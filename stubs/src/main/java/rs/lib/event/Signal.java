// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.event;

/**
 * A dispatcher for one kind of notification; dispatch(null) is allowed.
 */
public class Signal extends EventDispatcher {
}

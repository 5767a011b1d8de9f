// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.event;

/**
 * Root of the event types.
 */
public class BaseEvent {
}

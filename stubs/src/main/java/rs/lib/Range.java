// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib;

/**
 * A closed numeric range from start to end.
 */
public class Range {
	public float start;
	public float end;

	public Range(float start, float end) {
		this.start = start;
		this.end = end;
	}
}

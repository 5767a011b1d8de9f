// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.display;

/**
 * The display's point: the same as rs.lib.geom.Point.
 */
public class Point extends rs.lib.geom.Point {
	public Point(float x, float y) {
		super(x, y);
	}
}

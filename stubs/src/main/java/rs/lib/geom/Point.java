// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.geom;

public class Point {
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

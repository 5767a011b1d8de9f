// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.geom;

public class Size {
	public float width;
	public float height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}
}

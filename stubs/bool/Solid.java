/*
 * Stand-in for the Solid class of the Java3D boolean-operations library that the valneTec
 * package was written against; no registry serves that library. Only the members that
 * valneTec and BooleanModeller call are here.
 */
package bool;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * A solid made of indexed triangles (counter-clockwise seen from outside), drawn as lit
 * triangles with one colour per vertex. Its geometry and appearance can be changed after
 * it is shown.
 */
public class Solid extends Shape3D {

	Point3d[] vertices;
	int[] indices;
	Color3f[] colors;

	public Solid(Point3d[] vertices, int[] indices, Color3f[] colors) {
		setCapability(ALLOW_GEOMETRY_READ);
		setCapability(ALLOW_GEOMETRY_WRITE);
		setCapability(ALLOW_APPEARANCE_READ);
		setCapability(ALLOW_APPEARANCE_WRITE);
		this.vertices = vertices;
		this.indices = indices;
		this.colors = colors;
		defineGeometry();
	}

	/**
	 * Gives every vertex the same colour.
	 */
	public void setColor(Color3f color) {
		for (int i = 0; i < colors.length; i++) {
			colors[i] = color;
		}
		defineGeometry();
	}

	private void defineGeometry() {
		if (indices.length < 3) {
			setGeometry(null);
			return;
		}
		TriangleArray triangles = new TriangleArray(indices.length,
				GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_3);
		for (int i = 0; i + 2 < indices.length; i += 3) {
			Point3d a = vertices[indices[i]], b = vertices[indices[i + 1]], c = vertices[indices[i + 2]];
			Vector3f ab = new Vector3f((float) (b.x - a.x), (float) (b.y - a.y), (float) (b.z - a.z));
			Vector3f ac = new Vector3f((float) (c.x - a.x), (float) (c.y - a.y), (float) (c.z - a.z));
			Vector3f normal = new Vector3f();
			normal.cross(ab, ac);
			if (normal.length() > 0) normal.normalize();
			for (int k = 0; k < 3; k++) {
				triangles.setCoordinate(i + k, vertices[indices[i + k]]);
				triangles.setNormal(i + k, normal);
				triangles.setColor(i + k, colors[indices[i + k]]);
			}
		}
		setGeometry(triangles);
	}
}

/*
 * Stand-in for the BooleanModeller class of the Java3D boolean-operations library that the
 * valneTec package was written against; no registry serves that library. The boolean
 * operation itself is handed on to jcsg (eu.mihosoft.vrl.jcsg).
 */
package bool;

import eu.mihosoft.jcsg.CSG;
import eu.mihosoft.jcsg.Polygon;
import eu.mihosoft.jcsg.PropertyStorage;
import eu.mihosoft.jcsg.Vertex;
import eu.mihosoft.vvecmath.Vector3d;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Boolean operations on two closed solids. Each face keeps the colour it had in its solid.
 */
public class BooleanModeller {

	private static final String COLOR = "color";

	private final Solid solid1;
	private final Solid solid2;

	public BooleanModeller(Solid solid1, Solid solid2) {
		this.solid1 = solid1;
		this.solid2 = solid2;
	}

	/**
	 * The first solid minus the second.
	 */
	public Solid getDifference() {
		return toSolid(toCSG(solid1).difference(toCSG(solid2)));
	}

	private static CSG toCSG(Solid solid) {
		List<Polygon> polygons = new ArrayList<Polygon>();
		for (int i = 0; i + 2 < solid.indices.length; i += 3) {
			List<Vector3d> points = new ArrayList<Vector3d>();
			for (int k = 0; k < 3; k++) {
				Point3d p = solid.vertices[solid.indices[i + k]];
				points.add(Vector3d.xyz(p.x, p.y, p.z));
			}
			PropertyStorage storage = new PropertyStorage();
			storage.set(COLOR, solid.colors[solid.indices[i]]);
			Polygon polygon = Polygon.fromPoints(points, storage);
			if (polygon.isValid()) {
				polygons.add(polygon);
			}
		}
		return CSG.fromPolygons(polygons);
	}

	private static Solid toSolid(CSG csg) {
		List<Point3d> vertices = new ArrayList<Point3d>();
		List<Color3f> colors = new ArrayList<Color3f>();
		for (Polygon polygon : csg.getPolygons()) {
			Color3f color = polygon.getStorage().<Color3f>getValue(COLOR).orElse(new Color3f(0.7f, 0.7f, 0.7f));
			// Polygons from a CSG operation are convex: a fan from the first vertex covers them.
			for (int k = 1; k + 1 < polygon.vertices.size(); k++) {
				for (Vertex v : new Vertex[] { polygon.vertices.get(0), polygon.vertices.get(k), polygon.vertices.get(k + 1) }) {
					vertices.add(new Point3d(v.pos.x(), v.pos.y(), v.pos.z()));
					colors.add(color);
				}
			}
		}
		int[] indices = new int[vertices.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = i;
		}
		return new Solid(vertices.toArray(new Point3d[0]), indices, colors.toArray(new Color3f[0]));
	}
}

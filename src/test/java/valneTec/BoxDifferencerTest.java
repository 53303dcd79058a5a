/*
 * Exercises two valneTec calls made from a net's script. A box shifted along x is stored with
 * SolidContainer.storeResult, BoxDifferencer.differentIt is called, and the resulting geometry's x
 * extent is checked. BoxColorer paints BoxConstructor's box with colour indices one to four, and
 * every vertex colour is checked each time. BoxConstructor's shared instance is freed after each
 * test, so every test starts from a new box.
 */
package valneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bool.Solid;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.junit.After;
import org.junit.Test;

/**
 * The valneTec calls a net's script makes: build a box, store a result, subtract the box, colour.
 */
public class BoxDifferencerTest {

	/** A box like BoxConstructor's, moved along x by shift. */
	static Solid box(double shift) {
		// Bit 0 of i picks the x side, bit 1 the y side and bit 2 the z side of a unit cube
		// centred on x = shift.
		Point3d[] v = new Point3d[8];
		for (int i = 0; i < 8; i++) {
			v[i] = new Point3d(((i & 1) == 0 ? -0.5 : 0.5) + shift, (i & 2) == 0 ? -0.5 : 0.5, (i & 4) == 0 ? -0.5 : 0.5);
		}
		// Twelve triangles, two per face of the cube.
		int[] indices = { 0,2,3, 3,1,0, 4,5,7, 7,6,4, 0,1,5, 5,4,0, 1,3,7, 7,5,1, 3,2,6, 6,7,3, 2,0,4, 4,6,2 };
		Color3f[] colors = new Color3f[8];
		java.util.Arrays.fill(colors, new Color3f(0.7f, 0.7f, 0.7f));
		return new Solid(v, indices, colors);
	}

	@After
	public void freeBox() {
		BoxConstructor.freeConstructor();
	}

	@Test
	public void differenceCutsTheOverlapAndCoveredSolidVanishes() {
		// The stored box spans x from 0 to 1; after the difference only x from 0.5 to 1 remains,
		// since the part from 0 to 0.5 overlaps the box at the origin.
		SolidContainer.storeResult(box(0.5));
		GeometryArray g = (GeometryArray) new BoxDifferencer().differentIt().getGeometry();
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		Point3d p = new Point3d();
		for (int i = 0; i < g.getVertexCount(); i++) {
			g.getCoordinate(i, p);
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
		}
		assertEquals(0.5, minX, 1e-9);
		assertEquals(1.0, maxX, 1e-9);

		// An unshifted box lies wholly inside the box it is subtracted from, so the result has no
		// geometry.
		SolidContainer.storeResult(box(0));
		assertNull(new BoxDifferencer().differentIt().getGeometry());
	}

	@Test
	public void colorItPaintsEveryVertexInTheNamedColour() {
		Solid aBox = BoxConstructor.getInstance();
		Color3f[] named = { new Color3f(1, 1, 0), new Color3f(1, 0, 0), new Color3f(0, 1, 1), new Color3f(0, 0, 1) };
		// Each index from one to four gives its own colour, and each call is expected to return 1.
		for (int index = 1; index <= 4; index++) {
			assertEquals(1, new BoxColorer().colorIt(index, aBox));
			assertAllColored(aBox, named[index - 1]);
		}
	}

	static void assertAllColored(Solid s, Color3f expected) {
		GeometryArray g = (GeometryArray) s.getGeometry();
		Color3f c = new Color3f();
		assertTrue(g.getVertexCount() > 0);
		for (int i = 0; i < g.getVertexCount(); i++) {
			g.getColor(i, c);
			assertEquals(expected, c);
		}
	}
}

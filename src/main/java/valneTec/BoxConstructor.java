/*
 * Builds and caches one shared unit cube solid, centred on the origin with side length 1, from
 * eight corner points, twelve triangles and a gray material. getInstance creates it on the first
 * call and returns the same object afterwards. freeConstructor only clears the cache, so the next
 * getInstance call builds a fresh cube.
 */
package valneTec;

import bool.Solid;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

public class BoxConstructor
{
	static Solid boxSolid=null;
	
	static public Solid getInstance()
	{
		Color3f defaultColor=new Color3f(0.7f,0.7f,0.7f);
		if(boxSolid==null)
		{
			// One color per vertex, matching the eight corners returned by boxVertices.
			Color3f[] defaultColorArray={
				defaultColor,defaultColor,defaultColor,defaultColor,
				defaultColor,defaultColor,defaultColor,defaultColor,
			};
			boxSolid = new Solid(boxVertices(),boxIndices(),defaultColorArray);
			boxSolid.setAppearance(defineAppearance());
			//print one message
			System.out.println("One box constructed!");
		}
		
		return boxSolid;
	}
	
	static public int freeConstructor()
	{
		boxSolid=null;
		return 1;
	}

	static private Point3d[] boxVertices()
	{
		Point3d a=new Point3d(-0.5,-0.5,-0.5);
		Point3d b=new Point3d(0.5,-0.5,-0.5);
		Point3d c=new Point3d(-0.5,0.5,-0.5);
		Point3d d=new Point3d(0.5,0.5,-0.5);
		Point3d e=new Point3d(-0.5,-0.5,0.5);
		Point3d f=new Point3d(0.5,-0.5,0.5);
		Point3d g=new Point3d(-0.5,0.5,0.5);
		Point3d h=new Point3d(0.5,0.5,0.5);
		Point3d[] vertices={
				a,b,c,d,e,f,g,h,
		};
	return vertices;
	}

	//two triangles per box face
	static private int[] boxIndices() {
		// Each triple indexes the vertex array as one triangle. For example, 0,2,3 and 3,1,0 join
		// corners a, c, d and b, all at z = -0.5, into one face.
		int[] indexArray = { 
				0,2,3,
				3,1,0,
				4,5,7,
				7,6,4,
				0,1,5,
				5,4,0,
				1,3,7,
				7,5,1,
				3,2,6,
				6,7,3,
				2,0,4,
				4,6,2,
		};
		return indexArray;
	}
	
	static private Appearance defineAppearance()
	{
		Appearance appearance=new Appearance();		
		// The read capabilities let the material be queried after the shape is live in a scene
		// graph.
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
		Material material=new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setDiffuseColor(0.3f,0.3f,0.3f);
		material.setAmbientColor(0.3f,0.3f,0.3f);
		material.setSpecularColor(0.0f,0.0f,0.0f);
		appearance.setMaterial(material);
		return appearance;
	}
}

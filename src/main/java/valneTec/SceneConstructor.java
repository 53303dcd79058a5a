/*
 * Lazily builds one shared scene root holding a directional and an ambient light. Later calls
 * return the same group without adding more lights.
 */
package valneTec;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

//Singleton Class
public class SceneConstructor
{
	static BranchGroup scene=null;
	static public BranchGroup getInstance()
	{
		if(scene==null)
		{
			scene=new BranchGroup();
			createLight(scene);
		}
		return scene;
	}
	static private void createLight(BranchGroup bg)
	{
		//set light
		BoundingSphere bounds=new BoundingSphere(new Point3d(0.0,0.0,0.0),50.0);
		//specialized directional light
		DirectionalLight lightD=new DirectionalLight();
		// The direction points right, down and away from a viewer on the +z axis.
		lightD.setDirection(new Vector3f(4.0f,-7.0f,-12.0f));
		// Lights only affect objects inside this sphere of radius 50 around the origin.
		lightD.setInfluencingBounds(bounds);
		//general ambient light
		AmbientLight lightA=new AmbientLight();
		lightA.setInfluencingBounds(bounds);
		lightA.setColor(new Color3f(0.3f,0.3f,0.3f));
		bg.addChild(lightD);
		bg.addChild(lightA);
	}
}

/*
 * Lazily creates one shared SimpleUniverse and positions its viewing platform once, so every
 * caller gets the same camera.
 */
package valneTec;

import com.sun.j3d.utils.universe.SimpleUniverse;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3f;

public class UniverseConstructor
{
	static SimpleUniverse SimpleU=null;
	static public SimpleUniverse getInstance()
	{
		if(SimpleU==null)
		{
			SimpleU=new SimpleUniverse();
			createView(SimpleU);
		}	
		return SimpleU;
	}
	
	static private void createView(SimpleUniverse aUniverse)
	{
		Transform3D viewerTranslation=new Transform3D();
		// Moves the viewer 6 units along +z, so the default view looks back toward the origin.
		viewerTranslation.setTranslation(new Vector3f(0.0f,0.0f,6.0f));
		aUniverse.getViewingPlatform().getViewPlatformTransform().setTransform(viewerTranslation);
	}
}

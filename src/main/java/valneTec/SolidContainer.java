/*
 * Holds the current result solid in one static slot shared by all callers. storeResult replaces
 * it, and getResult returns it, printing a warning and returning null when nothing is stored.
 */
package valneTec;

import bool.Solid;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;

//Singleton class
public class SolidContainer
{
	static Solid resultSolid=null;	
	static public Solid getResult()
	{
		if(resultSolid==null)
		{
			System.out.println("Container: Get when empty!");
		} 
		return resultSolid;
	}
	
	static public int storeResult(Solid aSolid)
	{
		resultSolid=aSolid;
		return 1;
	}
	
	static public int applyAppearance()
	{			
		Appearance appearance=new Appearance();		
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
		Material material=new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setDiffuseColor(0.3f,0.3f,0.3f);
		material.setAmbientColor(0.3f,0.3f,0.3f);
		material.setSpecularColor(0.0f,0.0f,0.0f);
		appearance.setMaterial(material);
		// Needs a stored solid first. With none stored, resultSolid is null and this throws
		// NullPointerException.
		resultSolid.setAppearance(appearance);
		return 1;
	}
}

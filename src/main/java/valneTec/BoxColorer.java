/*
 * Sets a solid's color from an index: 1, 2 and 3 each pick a fixed color, and any other value,
 * including 0 or a negative, gets the fourth.
 */
package valneTec;

import bool.Solid;

import javax.vecmath.Color3f;

public class BoxColorer
{
	public int colorIt(int colorIndex, Solid aSolid)
	{
		//choose one color;
		Color3f colorA=new Color3f(1.0f,1.0f,0.0f);
		Color3f colorB=new Color3f(1.0f,0.0f,0.0f);
		Color3f colorC=new Color3f(0.0f,1.0f,1.0f);
		Color3f colorD=new Color3f(0.0f,0.0f,1.0f);
		if(colorIndex==1)
		{
			aSolid.setColor(colorA);
		} else if(colorIndex==2){
			aSolid.setColor(colorB);
		} else if(colorIndex==3){
			aSolid.setColor(colorC);
		} else {
			aSolid.setColor(colorD);
		}
		// Always returns 1, whatever color was chosen.
		return 1;
	}
}

package valneTec;

import javax.media.j3d.BranchGroup;

//this class constructor provide a solid BranchGroup for solid representation
public class SolidBGConstructor
{
	static BranchGroup aBG=null;
	
	static public BranchGroup getInstance()
	{
		if(aBG==null)
		{
			aBG=new BranchGroup();
			// Capabilities must be set before the group goes live. They allow adding, replacing
			// and reading children afterwards.
			aBG.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
			aBG.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
			aBG.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		}
		return aBG;
	}
	
	static public void freeConstructor()
	{
		aBG=null;
	}
}

package valneTec;

import bool.BooleanModeller;
import bool.Solid;

public class BoxDifferencer
{	
	public Solid differentIt()
	{	
		//get current result solid instance
		Solid currentResult=SolidContainer.getResult();
		//construct a new box solid instance
		Solid newBox=BoxConstructor.getInstance();
		//get a new result solid, which is difference between 
		//current result solid and newly constructed box solid
		BooleanModeller modeller=new BooleanModeller(currentResult,newBox);
		// currentResult is null until SolidContainer.storeResult has been called. The difference
		// is returned, not stored.
		Solid result=modeller.getDifference();
		return result;
	}
}

package aos.lang.opn;

public class PreCondition extends Relationship
{
	/**
	 * The pre-condition links an object 
	 * before a transition
	 * @param aPlace
	 * @param aTransition
	 */
	public PreCondition(Place aPlace, Process aTransition)
	{
    	// Both constructors pass the place first, so the link always runs place to process.
    	super(aPlace,aTransition);
	}
	
	/**
	 * The pre-condition links an object 
	 * before a transition
	 * @param aTransition
	 * @param aPlace
	 */
	public PreCondition(Process aTransition, Place aPlace)
	{
    	super(aPlace,aTransition);
	}
	

}

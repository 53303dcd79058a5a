package aos.lang.opn;

public class PostCondition extends Relationship
{
	/**
	 * The Post condition links a 
	 * transition to an object
	 * So it is from transition to object
	 * @param aTransition
	 * @param aPlace
	 */
	public PostCondition(Process aTransition, Place aPlace)
	{
    	// Both constructors pass the process first and the place second, so argument order never
    	// changes the direction.
    	super(aTransition,aPlace);
	}
	
	/**
	 * The Post condition links a 
	 * transition to an object
	 * So it is from transition to object
	 * @param aPlace
	 * @param aTransition
	 */
	public PostCondition(Place aPlace,Process aTransition)
	{
    	super(aTransition,aPlace);
	}
}

/*
 * Places are nodes that also carry a value range and a FIFO queue of the tokens they currently
 * hold.
 */
package aos.lang.opn;

import aos.ThingUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class Place extends Node
{
	protected Object valueRange;
	
	//The token cache stores the tokens contained in this place temporarily
	protected LinkedBlockingQueue<Token> tokenCache = new LinkedBlockingQueue<Token>();

	/**
	 * Constructor
	 * @param aName
	 */
	public Place(String aName)
	{
    	super(aName);
	}
	
	public void setValueRange(Object aRange)
	{
		valueRange=aRange;
	}
	
	/**
	 * The copy gets the name, the same value range object and a cloned property map, but a fresh
	 * empty token cache and history queue.
	 */
	public Object clone()
	{
		Place aNewPlace = new Place(getName());
		aNewPlace.setValueRange(valueRange);
		if (getProperties()!=null)
			aNewPlace.setProperties(ThingUtil.createClone(getProperties()));
		return aNewPlace;
	}
	
	public LinkedBlockingQueue<Token> getTokenCache() {
		return tokenCache;
	}

	public void setTokenCache(LinkedBlockingQueue<Token> tokenCache) {
		this.tokenCache = tokenCache;
	}
}

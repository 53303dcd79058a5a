package aos.lang.opn;

import aos.Thing;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public abstract class Node implements Thing
{
	
	//key for identifying a 
	//particular node is html form
	public static final String HTMLLABEL = "HTMLLABEL";
	
	//Width for the node
	public static final String HTMLLABELWIDTH = "HTMLLABELWIDTH";
	
	//name of the Node (Object or Transition)
	protected String name ;
		
	//Properties of the node
	protected Map properties ;
	
	/**
	 * Tokens leave this queue in the tokens' natural order, not arrival order, so Token must be
	 * comparable.
	 */
	protected PriorityBlockingQueue<Token> tokenHistoryQueue = new PriorityBlockingQueue<Token>();
	
	public Node(String aName)
		{
		setName(aName);
		properties = new Hashtable();
		}

	/* (non-Javadoc)
	 * @see aos.Thing#getName()
	 */
	public String getName()
		{
		return name;
		}

	/* (non-Javadoc)
	 * @see aos.Thing#setName(java.lang.String)
	 */
	public void setName(String name)
		{
		this.name = name;
		}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
		{
		return name;
		}
	
	/**
	 * Records this node on the token's path before queuing it; addToQueue queues without touching
	 * the path.
	 */
	public void addToken(Token aToken)
	{
		//add this node to the path of the token
		aToken.addNode(this);	
		tokenHistoryQueue.add(aToken);
	}
	
	public Object clone() 
	{
		return null;
	}
	
	public synchronized void addToQueue(Token aToken)
	{
		tokenHistoryQueue.add(aToken);
	}
	
	public PriorityBlockingQueue<Token> getTokenHistoryQueue()
	{
		return this.tokenHistoryQueue;
	}
	
	/**
	 * Nodes match only on runtime class and name, so a Place and a Process with the same name are
	 * never equal.
	 */
	public boolean equals(Object anObj)
		{
		if(!(anObj instanceof Node))
			return false;
		Node aNode = (Node)anObj;
		
		//make sure that they are equivalent
		//in them the class and name should be equal
		if(!getClass().equals(aNode.getClass()))
			return false;
		if(!getName().equals( aNode.getName()))
			return false;
		
		return true;
		
		}

	public Map getProperties()
		{
		return properties;
		}

	public void setProperties(Map someProperties)
		{
		properties = someProperties;
		}



}

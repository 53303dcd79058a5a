/*
 * OPNet is a directed graph of Place and Process vertices joined by PreCondition (place to
 * process) and PostCondition (process to place) edges, with graph operations delegated to an inner
 * JGraphT DefaultDirectedGraph. Alongside the graph it keeps typed sets of places, processes and
 * both edge kinds, and the typed add and remove methods update both a set and the graph. Name
 * lookups scan the vertices linearly and return the first match. It also holds a token set, the
 * names of places that store tokens, and a property map that carries the global and Jython
 * scripts.
 */
package aos.lang.opn;

import aos.Thing;
import aos.ThingUtil;
import aos.lang.AlgebraicPropertySet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org._3pq.jgrapht.DirectedGraph;
import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.EdgeFactory;
import org._3pq.jgrapht.graph.DefaultDirectedGraph;
import org.apache.log4j.Logger;

public class OPNet implements DirectedGraph, Cloneable, Thing
{

	static Logger KLogger = Logger.getLogger(OPNet.class);
		
	//The name of the net
	protected String name;
		
	/**
	 * Typed mirrors of the graph; getObjects, getPreConditions and getPostConditions return these
	 * live sets, while getProcesses rebuilds its answer from the graph instead.
	 */
	protected HashSet<Place> objects = new HashSet<Place>();
	protected HashSet<Process> processes = new HashSet<Process>();
	protected HashSet<PreCondition> preConditions = new HashSet<PreCondition>();
	protected HashSet<PostCondition> postConditions = new HashSet<PostCondition>();
	
	/**
	 * Set by the constructor to an AlgebraicPropertySet; the script setters replace it with a
	 * Hashtable only when it is null.
	 */
	protected Map properties;

	//The underlying graph that this net delegates to
	private DefaultDirectedGraph thisGraph = new DefaultDirectedGraph();

	//The collection of tokens
	HashSet<Token> tokens = new HashSet<Token>();
	
	
	//A set of Jython expressions that are reused throughout the
	//simulation process
	
	public static final String GLOBAL_SCRIPT = "GLOBALSCRIPT";

	/**
	 * Keys under which the two scripts are stored in the property map.
	 */
	public static final String JYTHON_SCRIPT = "JYTHONSCRIPT";

	//The name of the initial and end objects
	public static final String INIT_OBJECT_NAME = "__I";
	
	/**
	 * These two names are the places createEmptyOPNet adds and getStartPlace and getEndPlace look
	 * up.
	 */
	public static final String END_OBJECT_NAME = "__F";
	
	//The set of unique vertices that this graph contains
	private HashSet<Node> _vertexSet = new HashSet<Node>();

	/**
	 * Names of places treated as token stores; refresh seeds it with the start and end place
	 * names.
	 */
	public HashSet<String> tokenStoragePlaces = new HashSet<String>();
	
	private static String[] DEFAULT_TK_STORAGE_ARRAY = {INIT_OBJECT_NAME, END_OBJECT_NAME}; 
	
	public OPNet()
	{
		// refresh runs before properties is set, so it must use only the token fields.
		refresh();
		properties = new AlgebraicPropertySet(); 		
	}
	
	/**
	 * Empties the token set and re-adds the default store names; names added later to
	 * tokenStoragePlaces stay, and re-adding a present name changes nothing.
	 */
	public void refresh()
	{
		tokens.clear();
		for (String placeName : DEFAULT_TK_STORAGE_ARRAY)
		{
			tokenStoragePlaces.add(placeName);
		}
	}
	
	public HashSet<Place> getObjects()
	{
		return objects;
	}
	
	/**
	 * Searches places and processes alike and returns null when nothing matches; if a place and a
	 * process share the name, whichever the vertex set yields first is returned.
	 */
	public Node getNodeWithName(String aName)
	{
		Set vertices = thisGraph.vertexSet();
		
		//loop over all vertices to search for names
		for(Object v:vertices)
		{
			if(v instanceof Node)
			{
				Node aNode = (Node)v;
				if(aNode.getName().equals(aName))
				return aNode;
			}
		}
		
		return null;
	}
	
	/**
	 * Scans only the objects set, not the graph.
	 */
	public Place getObjectWithName(String aName)
	{
		for(Object v:objects)
		{
			if(v instanceof Place)
			{
			Place aPlace = (Place)v;
			if(aPlace.getName().equals(aName))
			return aPlace;
			}
		}
		return null;
	}
	
	public boolean addObject(Place aPlace)
	{
		boolean result = false;
		// A duplicate place name is refused: nothing is added and false is returned. Only place
		// names are compared, so a place may share a name with a process.
		if(getObjectWithName(aPlace.getName())==null)
			{
			objects.add(aPlace);
			// The result is the graph's, true when the vertex was new to it.
			result = this.thisGraph.addVertex(aPlace);
			}
		return result;
	}
	
	//Before a node is removed, the associated edges have to
	//removed from this net
	public boolean removeObject(Place aPlace)
	{
		boolean result =false;
		// Edges leave the typed sets first; the graph's removeVertex then drops the touching edges
		// from the graph itself.
		removeEdgesConnectedToNode(aPlace);
		
		objects.remove(aPlace);
		result =  this.thisGraph.removeVertex(aPlace);
		return result;
		
	}
	
	public boolean addProcess(Process aTran)
	{
		boolean result = false;
		// Checked only against processes in the graph.
		if(getProcessWithName(aTran.getName())==null)
			{
			result = thisGraph.addVertex(aTran);
			processes.add(aTran);
			}
		return result;
	}
	
	public boolean removeProcess(Process aTran)
	{
		removeEdgesConnectedToNode(aTran);
		
		boolean result = thisGraph.removeVertex(aTran);
		processes.remove(aTran);
		return result;
	}

	/**
	 * Changes only the preConditions and postConditions sets; graph edges are left to the caller's
	 * removeVertex. Matching uses Node.equals, so any edge end with the same class and name as
	 * aNode counts. Candidates are gathered first and removed afterwards so neither set changes
	 * while it is iterated.
	 */
	public void removeEdgesConnectedToNode(Node aNode)
	{
		HashSet<Relationship> removalCandidate = new HashSet<Relationship>();
		
		for(PreCondition pre:preConditions)
		{
			if(pre.getSource().equals(aNode) || pre.getTarget().equals(aNode))
				removalCandidate.add(pre);
		}
		for(PostCondition post:postConditions)
		{
			if(post.getSource().equals(aNode) || post.getTarget().equals(aNode))
				removalCandidate.add(post);
		}
		
		preConditions.removeAll(removalCandidate);
		postConditions.removeAll(removalCandidate);
	}
	
	public HashSet<PreCondition> getPreConditions()
	{
		return preConditions;
	}
	
	public boolean addPreCondition(PreCondition aPre)
	{
		// The edge enters the typed set even if the graph refuses it; the return value is only the
		// graph's.
		preConditions.add(aPre);
		return thisGraph.addEdge(aPre);
	}
	
	public boolean removePreCondition(PreCondition aPre)
	{
		preConditions.remove(aPre);
		return thisGraph.removeEdge(aPre);
	}
	
	public HashSet<PostCondition> getPostConditions()
	{
		return postConditions;
	}
	
	public boolean addPostCondition(PostCondition aPost)
	{
		postConditions.add(aPost);
		return thisGraph.addEdge(aPost);
	}
	
	public boolean removePostCondition(PostCondition aPost)
	{
		postConditions.remove(aPost);
		return thisGraph.removeEdge(aPost);
	}
	
	//If a node does not know the edge type, then 
	//this function provides a neutral access
	public List outgoingEdgesOf(Object anObj)
	{
		return thisGraph.outgoingEdgesOf(anObj);
	}
	
	//If a node does not know the edge type, then 
	//this function provides a neutral access
	public List incomingEdgesOf(Object anObj)
	{
		return thisGraph.incomingEdgesOf(anObj);
	}	
	
	/**
	 * Built fresh from the graph's vertices on each call, so changing the returned set leaves the
	 * net alone; the local variable shadows the processes field, which is not read here.
	 */
	public HashSet<Process> getProcesses()
	{
		Set vertices = thisGraph.vertexSet();
		HashSet<Process> processes = new HashSet<Process>();
		
		//loop over all vertices to collect the processes
		for(Object v:vertices)
		{
			if(v instanceof Process)
			{
				processes.add((Process)v);
			}
		}
		
		return processes;
	}

	public Process getProcessWithName(String aName)
	{
		Set vertices = thisGraph.vertexSet();
		
		//loop over all vertices to search for names
		for(Object v:vertices)
		{
			if(v instanceof Process)
			{
				Process aTransition = (Process)v;
				if(aTransition.getName().equals(aName))
				return aTransition;
			}
		}
		
		return null;
	}
	
	/**
	 * True for a place or a process with this name, since the lookup spans all vertices.
	 */
	public boolean nameInUse(String name)
	{
		if(getNodeWithName(name)!=null)
		return true;
		
		return false;
	}
	
	/**
	 * Returns true for any Place or Process even when addObject or addProcess refused a duplicate
	 * name; any other type is logged and gives false.
	 */
	public boolean addVertex(Object anObj){
		//add the object to the vertices according to its type
		if(anObj instanceof Place)
			{
			addObject((Place)anObj);
			}
		else if(anObj instanceof Process)
			{
			addProcess((Process)anObj);
			}
		else
			{
			KLogger.warn("This object is not eligible for a vertex in OPNet:" + anObj.getClass().getName());
			return false;
			}
		
		return true;
	}
	
	public boolean containsVertex(Object v)
	{
		return thisGraph.containsVertex(v);
	}
	
	public HashSet<Token> getTokens()
	{
		return tokens;
	}

	public void setTokens(HashSet<Token> aSet)
	{
		tokens = aSet;
	}	

	public void addToken(Token aTok)
	{
		tokens.add(aTok);
	}
	
	public void removeToken(Token aTok)
	{
		tokens.remove(aTok);
	}
	
	
	//the method to clone the OPNet
	public Object clone()
	{
		// The new net starts as the constructor leaves it; name, tokens, vertices, edges and
		// properties are then filled in from this one.
		OPNet aNewOPNet = new OPNet();
		aNewOPNet.setName(this.getName());
		
		// the clone gets its own copy of the token set
		HashSet<Token> clonedTokenSet = new HashSet<Token>(this.getTokens());
		// The set is new, but the Token objects in it are the same instances as in this net.
		aNewOPNet.setTokens(clonedTokenSet);
		
		//go through all nodes and edges to add the components of 
		//the original OPNet
		aNewOPNet.addAllVertices(this.thisGraph.vertexSet());
		// Edges go in after the vertices because the graph needs both ends of an edge present; the
		// two nets share the same vertex and edge instances.
		aNewOPNet.addAllEdges(this.thisGraph.edgeSet());
		
		
		//copy the properties from the original OPNet
		if(this.getProperties()!=null)
		    aNewOPNet.setProperties(ThingUtil.createClone(this.getProperties()));
	
		return aNewOPNet;
	}

	/**
	 * True only when every addVertex call returned true; each element is still tried after a
	 * false.
	 */
	public boolean addAllVertices(Collection vertices)
	{
		boolean result = true;
		
		for(Object v:vertices)
		{
			boolean tmp = addVertex(v);
			result = result && tmp;
		}
		
		return result;
	}
	
	public boolean addAllEdges(Collection edges)
	{
		boolean result = true;
		
		for(Object e:edges)
		{
			// Each element must be an Edge or the cast throws; types other than PreCondition and
			// PostCondition are skipped and make the result false.
			boolean tmp = addEdge((Edge)e);
			result = result && tmp;
		}
		
		return result;
	}
	
	public boolean addEdge(Edge edge)
	{
		boolean result = false;
		if (edge instanceof PreCondition)
			result = addPreCondition((PreCondition)edge);
		else if (edge instanceof PostCondition)
			result = addPostCondition((PostCondition)edge);
		return result;
	}
	
	/**
	 * The edge kind follows the vertex types: Place to Process gives a PreCondition, Process to
	 * Place a PostCondition; any other pairing adds nothing and returns null.
	 */
	public Edge addEdge(Object sourceVertex, Object targetVertex)
	{
		Edge anEdge =null;
		
		if (sourceVertex instanceof Place && targetVertex instanceof Process)
			{
				anEdge =  new PreCondition((Place)sourceVertex, (Process)targetVertex);
				addPreCondition((PreCondition)anEdge);
			}
		else if (sourceVertex instanceof Process && targetVertex instanceof Place)
			{
				anEdge =new PostCondition((Process)sourceVertex,(Place)targetVertex);
				addPostCondition((PostCondition)anEdge);
			}
				
		
		
		return anEdge;
	}
	
	public boolean containsEdge(Edge edge)
	{
		return thisGraph.containsEdge(edge);
	}
	
	public boolean containsEdge(Object sourceVertex, Object targetVertex)
	{
		return thisGraph.containsEdge(sourceVertex, targetVertex);
	}
	
	public Set edgeSet()
	{
		return thisGraph.edgeSet();
	}
	
	public List edgesOf(Object vertex)
	{
		return thisGraph.edgesOf(vertex);
	}
	
	public List getAllEdges(Object sourceVertex, Object targetVertex)
	{
		return thisGraph.getAllEdges(sourceVertex, targetVertex);
	}
	
	public Edge getEdge(Object sourceVertex, Object targetVertex)
	{
		return thisGraph.getEdge(sourceVertex, targetVertex);
	}
	
	public EdgeFactory getEdgeFactory()
	{
		return thisGraph.getEdgeFactory();
	}
	
	
	public boolean removeAllEdges(Collection edges)
	{
		Iterator anItr = edges.iterator();
		while(anItr.hasNext())
			{
			Object anEdge = anItr.next();
			// Typed edges are taken out of their set and the graph here; the final graph call
			// covers edges of any other kind, and its result is what is returned.
			if(getPreConditions().contains(anEdge))
				{
				removePreCondition( (PreCondition)anEdge);
				}
			else if (getPostConditions().contains(anEdge))
				{
				removePostCondition( (PostCondition)anEdge);
				}
			}
		return thisGraph.removeAllEdges(edges);
	}
	
	
	public List removeAllEdges(Object sourceVertex, Object targetVertex)
	{
		// The graph removes first; each removed edge is then dropped from its typed set, and the
		// graph call inside removePreCondition or removePostCondition finds nothing left to
		// remove.
		List aRemovalList =  thisGraph.removeAllEdges(sourceVertex, targetVertex);
		Iterator anItr = aRemovalList.iterator();
		while(anItr.hasNext())
			{
			Edge anEdge = (Edge)anItr.next();
			if(getPreConditions().contains(anEdge))
				{
				removePreCondition( (PreCondition)anEdge);
				}
			else if (getPostConditions().contains(anEdge))
				{
				removePostCondition( (PostCondition)anEdge);
				}
			}
		return aRemovalList;
	}

	public boolean removeAllVertices(Collection vertices)
	{
		boolean changed = false;
		Iterator anItr = vertices.iterator();
		while(anItr.hasNext())
			{
			Object aVertex = anItr.next();
			// getProcesses is rebuilt from the graph on each pass, so a process already removed
			// earlier in the loop no longer matches.
			if(getObjects().contains(aVertex))
				{
				changed |= removeObject((Place)aVertex);
				}
			else if (getProcesses().contains(aVertex))
				{
				changed |= removeProcess((Process)aVertex);
				}
			}
		// True if either a typed removal or the final graph call changed the net.
		return thisGraph.removeAllVertices(vertices) || changed;
	}


	public boolean removeEdge(Edge anEdge)
	{
		if(getPreConditions().contains(anEdge))
			{
			return removePreCondition( (PreCondition)anEdge);
			}
		else if (getPostConditions().contains(anEdge))
			{
			return removePostCondition( (PostCondition)anEdge);
			}
		return thisGraph.removeEdge(anEdge);
	}

	public Edge removeEdge(Object sourceVertex, Object targetVertex)
	{
		// Null when no edge joins the two vertices; null matches neither set and is returned as
		// is.
		Edge removedEdge =  thisGraph.removeEdge(sourceVertex, targetVertex);
		if(getPreConditions().contains(removedEdge))
			{
			removePreCondition( (PreCondition)removedEdge);
			}
		else if (getPostConditions().contains(removedEdge))
			{
			removePostCondition( (PostCondition)removedEdge);
			}
		return removedEdge;
	}

	public boolean removeVertex(Object vertex)
	{
		if(vertex instanceof Place)
			{
			return removeObject((Place)vertex);
			}
		else if (vertex instanceof Process)
			{
			return removeProcess((Process)vertex);
			}
		return thisGraph.removeVertex(vertex);
	}

	public Set vertexSet()
	{
		return thisGraph.vertexSet();
	}

	public int inDegreeOf(Object vertex)
	{
		return thisGraph.inDegreeOf(vertex);
	}

	public int outDegreeOf(Object vertex)
	{
		return thisGraph.outDegreeOf(vertex);
	}
	
	public String toString()
	{
		return thisGraph.toString();
	}


	/**
	 * Query the OPN for the Start Place and make sure that this OPN accept it
	 * @return
	 */
	public Place getStartPlace()
	{
		// With no place under the current start name, falls back with a warning to a place named
		// "__init_state"; null when neither exists.
		Place startPlace =  getObjectWithName(INIT_OBJECT_NAME);
		if (startPlace == null)
		{
			String objectName = "__init_state";
			KLogger.warn("This might be a legacy file, try load object with \"" + objectName+"\"");
			
			 startPlace =  getObjectWithName(objectName);
		}
		return startPlace;
	}
	
	public Place getEndPlace()
	{
		return getObjectWithName(END_OBJECT_NAME);
	}
	
	/* (non-Javadoc)
	 * @see aos.Thing#getName()
	 */
	public String getName()
		{
		return name;
		}
	
	/* (non-Javadoc)
	 * @see aos.Thing#getProperties()
	 */
	public Map getProperties()
		{
		return properties;
		}
	
	
	/* (non-Javadoc)
	 * @see aos.Thing#setName(java.lang.String)
	 */
	public void setName(String aName)
		{
		name = aName;
		}
	
	/* (non-Javadoc)
	 * @see aos.Thing#setProperties(java.util.Map)
	 */
	public void setProperties(Map someProperties)
		{
		properties = someProperties;
		}
	
	
	public String getGlobalScript()
	{
		// Null when properties is null or has no script under this key.
		if(properties!=null)
			return (String)properties.get(GLOBAL_SCRIPT);
		return null;
	}
	
	public void setGlobalScript(String globalScript)
	{
		// The instanceof test fails only for a null map, which is then replaced by a new
		// Hashtable; a Hashtable rejects null values, so passing null in that case throws.
		if(properties instanceof Map)
			properties.put(GLOBAL_SCRIPT,globalScript);
		else
			{
			properties = new Hashtable();
			properties.put(GLOBAL_SCRIPT,globalScript);
			}
	}
	
	public String getJythonScript()
	{
		if(properties instanceof Map)
			return (String)properties.get(JYTHON_SCRIPT);
		else
			return null;
	}
	
	public void setJythonScript(String jythonScript)
	{
		if(properties instanceof Map)
			properties.put(JYTHON_SCRIPT,jythonScript);
		else
			{
			properties = new Hashtable();
			properties.put(JYTHON_SCRIPT,jythonScript);
			}
	}
	
	/**
	 * Edge and vertex sets are copied into Vectors first so the removals never iterate the sets
	 * they change; edges go before vertices.
	 */
	public void removeGraph()
	{
		//remove all edges
		Vector anEdgeSet = new Vector(this.edgeSet());
		this.removeAllEdges(anEdgeSet);
		
		//clear the nodes that were once connected to edges
		Vector aVertexSet = new Vector(this.vertexSet());
		this.removeAllVertices(aVertexSet);
	}
	
	public Set<Process> getJoinProcesses()
	{
		Set<Process> joinProcesses = new HashSet<Process>();
		Set<Process> processes = this.getProcesses();
		
		for (Process o : processes)
		{
			// A process with more than one incoming edge is a join: in diamondNet, tb has edges
			// from A1 and A2 and is returned, while ta1 has one edge from the start place and is
			// not.
			if (this.incomingEdgesOf(o).size()>1)
			{
				joinProcesses.add(o);
			}
		}
		
		return joinProcesses;
	}

}

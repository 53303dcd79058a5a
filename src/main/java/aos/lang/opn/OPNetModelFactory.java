/*
 * Builds ready-made OPNet instances: an empty net holding only the start and end places, two small
 * example nets built on it, and a copy of a net whose edges are rebuilt by node name. The example
 * nets add all places and processes before any edge, so each edge's ends are already in the graph.
 */
package aos.lang.opn;

import java.util.Hashtable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The class that deals with all types
 * of nets with predefined structures
 *
 */
public class OPNetModelFactory
{
	static Logger KLogger = Logger.getLogger(OPNetModelFactory.class);
	
	/**
	 * This method creates a skeletal Object Petri Net
	 * That merely contains the init objects and end objects
	 * @return
	 */
	public static OPNet createEmptyOPNet()
	{
		// The start and end places added here are what getStartPlace and getEndPlace later find by
		// name.
		OPNet aNet = new OPNet(); 
		Place initObj = new Place(OPNet.INIT_OBJECT_NAME);
		Place endObj = new Place(OPNet.END_OBJECT_NAME);
		
		//Initialize the net with a begin and a end
		aNet.addObject(initObj);
		aNet.addObject(endObj);
		return aNet;
	}
	
	
	/**
	 * The structuredness of OPNet have been validated
	 * @return I->T->O->T->F
	 */
	public static OPNet simplestNet()
	{
		OPNet anOPNet = createEmptyOPNet();

		Process trans0 = new Process("Initializing");
		Place readyPlace = new Place("Ready");
		Process trans1 = new Process("Working");
		anOPNet.addObject(readyPlace);
		anOPNet.addProcess(trans0);
		anOPNet.addProcess(trans1);
		// getStartPlace and getEndPlace return the places createEmptyOPNet added, so the net runs
		// __I to Initializing to Ready to Working to __F.
		PreCondition pre1 = new PreCondition(anOPNet.getStartPlace(), trans0);
		PostCondition post1 = new PostCondition(trans0, readyPlace);
		PreCondition pre2 = new PreCondition(readyPlace, trans1);
		PostCondition post2 = new PostCondition(trans1, anOPNet.getEndPlace());
		anOPNet.addPreCondition(pre1);
		anOPNet.addPreCondition(pre2);
		anOPNet.addPostCondition(post1);
		anOPNet.addPostCondition(post2);
		return anOPNet;
	}
	
	/**
	 *  ta1 -> A1 -^
	 *  				\
	 *  				 \
	 *  				 >-> tb 
	 *                	/ 
	 *  			   / 
	 *  			  /
	 *    ta2 -> A2 -^
	 * @return
	 */
	public static OPNet diamondNet()
	{
		OPNet anOPNet = createEmptyOPNet();

		Process transA1 = new Process("ta1");
		Process transA2 = new Process("ta2");
		
		// These edges are only built here; they join the net further down, after ta1 and ta2 are
		// vertices.
		PreCondition preA1 = new PreCondition(anOPNet.getStartPlace(), transA1);
		PreCondition preA2 = new PreCondition(anOPNet.getStartPlace(), transA2);
		
		anOPNet.addProcess(transA1);
		anOPNet.addProcess(transA2);
		
		//some objects A1, A2
		Place a1 = new Place("A1");
		Place a2 = new Place("A2");
		anOPNet.addObject(a1);
		anOPNet.addObject(a2);
		
		PostCondition postA1 = new PostCondition(transA1, a1);
		PostCondition postA2 = new PostCondition(transA2, a2);
		
		Process transB = new Process("tb");
		
		anOPNet.addProcess(transB);

		PreCondition preB1 = new PreCondition(a1, transB);
		PreCondition preB2 = new PreCondition(a2, transB);
		
		PostCondition postB = new PostCondition(transB, anOPNet.getEndPlace());
		
		//Form the OPNet
		anOPNet.addPreCondition(preA1);
		anOPNet.addPreCondition(preA2);
		anOPNet.addPostCondition(postA1);
		anOPNet.addPostCondition(postA2);
		// tb gets two incoming pre-conditions, from A1 and A2, which makes it the one join process
		// getJoinProcesses reports for this net.
		anOPNet.addPreCondition(preB1);
		anOPNet.addPreCondition(preB2);

		anOPNet.addPostCondition(postB);

		return anOPNet;
	}
	
	/**
	 * import an OPN written in hashtable and convert it to the object graph
	 * 
	 * @param aNet
	 * @return
	 */
	public static OPNet convertHashedOPNToObjectInMemory(OPNet aNet)
	{

		// Sets this class's shared logger to INFO on every call, which holds for all later logging
		// from the class.
		KLogger.setLevel(Level.INFO);
		
		OPNet convertedNet = new OPNet();
		// Maps each name to the node added to the new net; the nodes are the same instances as in
		// aNet. Processes are put after places, so a process named like a place replaces it here
		// and the later cast for that name fails.
		Hashtable<String,Node> nameHash  = new Hashtable<String,Node>();
		
		for(Place aPlace:aNet.getObjects())
			{
			nameHash.put(aPlace.getName(), aPlace);
			convertedNet.addObject(aPlace);
			}
		
		for(Process aTran:aNet.getProcesses())
			{
			nameHash.put(aTran.getName(), aTran);
			convertedNet.addProcess(aTran);
			}
		
		for(PreCondition aPre:aNet.getPreConditions())
			{			
			String srcName = ((Node)aPre.getSource()).getName();
			String tgtName =  ((Node)aPre.getTarget()).getName();
			// Each edge is recreated between the nodes found by its ends' names, copying its name,
			// expression and value.
			PreCondition aNewPre = new PreCondition((Place)nameHash.get(srcName),(Process)nameHash.get(tgtName));
			aNewPre.setName(aPre.getName());
			aNewPre.setExpression(aPre.getExpression());
			aNewPre.setValue(aPre.getValue());
			try {
				aNewPre.setWeight(aPre.getWeight());
			} catch (Exception e) {
				KLogger.error("Failed to setWeight() due to: "+ e);
			}
			convertedNet.addPreCondition(aNewPre);
			}
		
		for(PostCondition aPost:aNet.getPostConditions())
			{			
			String srcName = ((Node)aPost.getSource()).getName();
			String tgtName =  ((Node)aPost.getTarget()).getName();
			PostCondition aNewPost = new PostCondition((Process)nameHash.get(srcName),(Place)nameHash.get(tgtName));
			aNewPost.setName(aPost.getName());
			aNewPost.setExpression(aPost.getExpression());
			aNewPost.setValue(aPost.getValue());
			try {
				aNewPost.setWeight(aPost.getWeight());
			} catch (Exception e) {
				KLogger.error("Failed to setWeight() due to: "+ e);
			}
			convertedNet.addPostCondition(aNewPost);
			}

		return convertedNet;
	
	}

}

/*
 * Presents an OPNet as a JUNG sparse graph. Places become ObjectDelegate vertices and processes
 * become ProcessDelegate vertices; preconditions and postconditions become directed edges between
 * them. The add and remove methods change the backing net and the graph together, so the two stay
 * in step when edits go through them. Factory methods create vertices that are not yet added, with
 * default names that don't clash with current ones. Properties are read and written on the net
 * itself.
 */
package aos.gui.graph;

import aos.lang.opn.Node;
import aos.lang.opn.OPNet;
import aos.lang.opn.Place;
import aos.lang.opn.PostCondition;
import aos.lang.opn.PreCondition;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class OPNetDelegate extends SparseGraph {
    static Logger gLogger = Logger.getLogger(OPNetDelegate.class);

    /*the net backing this graph*/
    private OPNet opNet;

    /**
     * Create a new empty instance.
     */
    public OPNetDelegate() {
        super();
        opNet = new OPNet();
    }

    /**
     * Builds the graph in two passes: first vertices, recorded in a node-to-vertex map, then
     * edges, whose endpoints are looked up in that map. Every edge endpoint must already appear
     * among the net's objects or processes. A null net is logged and replaced by an empty one.
     */
    public OPNetDelegate(OPNet aNet) {
        if (aNet == null) {
            gLogger.warn("The input OPNet is " + aNet);
            opNet = new OPNet();
            // Reassigning the parameter lets the loops below run over the empty net.
            aNet = opNet;
        } else {
            this.setOPNet(aNet);
        }

        //node as key, vertex as value
        Map<Node, Vertex> data2VertexTable = new HashMap<Node, Vertex>();
        for (Place anObj : aNet.getObjects()) {
            ObjectDelegate vtx = new ObjectDelegate(anObj);
            data2VertexTable.put(anObj, vtx);
            addVertex(vtx);
        }

        for (aos.lang.opn.Process aProc : aNet.getProcesses()) {
            ProcessDelegate vtx = new ProcessDelegate(aProc);
            data2VertexTable.put(aProc, vtx);
            addVertex(vtx);
        }

        for (PreCondition aPre : aNet.getPreConditions()) {
            // A precondition runs from an object to a process, so its source maps to an
            // ObjectDelegate and its target to a ProcessDelegate.
            ObjectDelegate obj = (ObjectDelegate) data2VertexTable.get(aPre.getSource());
            ProcessDelegate proc = (ProcessDelegate) data2VertexTable.get(aPre.getTarget());
            PreConditionDelegate aPreCond = new PreConditionDelegate(obj, proc);
            // The edge constructor builds a fresh PreCondition; swapping in the net's own keeps
            // the edge bound to the existing model object.
            aPreCond.setPreCondition(aPre);
            addEdge(aPreCond);
        }

        // Same as the precondition loop, with the direction reversed: process to object.
        for (PostCondition aPost : aNet.getPostConditions()) {
            ProcessDelegate proc = (ProcessDelegate) data2VertexTable.get(aPost.getSource());
            ObjectDelegate obj = (ObjectDelegate) data2VertexTable.get(aPost.getTarget());
            PostConditionDelegate aPostCond = new PostConditionDelegate(proc, obj);
            aPostCond.setPostCondition(aPost);
            addEdge(aPostCond);
        }
    }

    // ==== manipulating the OPNet
    public ObjectDelegate addPlace(ObjectDelegate aPlace) {
        // Model first, then graph; the graph's addVertex result is returned cast back to the
        // delegate type.
        getOPNet().addObject(aPlace.getPlace());
        return (ObjectDelegate) this.addVertex(aPlace);
    }

    public void removePlace(ObjectDelegate aPlace) {
        // Removing from both sides keeps the net and the graph consistent; the remove methods
        // below follow the same pattern.
        getOPNet().removeObject(aPlace.getPlace());
        this.removeVertex(aPlace);
    }

    public ProcessDelegate addTransition(ProcessDelegate aTransition) {
        getOPNet().addProcess(aTransition.getTransition());
        return (ProcessDelegate) this.addVertex(aTransition);
    }

    public void removeTransition(ProcessDelegate aTransition) {
        getOPNet().removeProcess(aTransition.getTransition());
        this.removeVertex(aTransition);
    }

    public PreConditionDelegate addPreCondition(PreConditionDelegate anEdge) {
        getOPNet().addPreCondition(anEdge.getPreCondition());
        return (PreConditionDelegate) this.addEdge(anEdge);
    }

    public void removePreCondition(PreConditionDelegate anEdge) {
        getOPNet().removePreCondition(anEdge.getPreCondition());
        this.removeEdge(anEdge);
    }

    public PostConditionDelegate addPostCondition(PostConditionDelegate anEdge) {
        getOPNet().addPostCondition(anEdge.getPostCondition());
        return (PostConditionDelegate) this.addEdge(anEdge);
    }

    public void removePostCondition(PostConditionDelegate anEdge) {
        getOPNet().removePostCondition(anEdge.getPostCondition());
        this.removeEdge(anEdge);
    }

    public OPNet getOPNet() {
        return opNet;
    }

    /**
     * Replaces only the backing net; existing vertices and edges still wrap the old net's nodes.
     */
    public void setOPNet(OPNet net) {
        this.opNet = net;
    }

    // == factory methods
    public ObjectDelegate newPlace() {
        // The returned delegate is in neither the graph nor the net; callers add it through
        // addPlace.
        String aName = OPNetDelegate.getDefaultNameWithPrefix(this, "Object ");
        ObjectDelegate aDelegate = new ObjectDelegate(aName);
        return aDelegate;
    }

    public ProcessDelegate newTransition() {
        String aName = OPNetDelegate.getDefaultNameWithPrefix(this, "Process ");
        ProcessDelegate aDelegate = new ProcessDelegate(aName);
        return aDelegate;
    }

    /**
     * Starts from the prefix plus the vertex count and, on a clash, appends a counter after the
     * count. With 3 vertices and "Object 3" taken, it tries "Object 31", then "Object 32", and so
     * on. The name set is rebuilt on every check.
     */
    private static String getDefaultNameWithPrefix(OPNetDelegate aGraph, String prefix) {
        int numVertices = aGraph.numVertices();
        String name = prefix + numVertices;
        int i = 0;
        while (OPNetDelegate.vertexNameSet(aGraph).contains(name)) {
            i++;
            name = prefix + numVertices + i;
        }
        return name;
    }

    /**
     * Collects both the display name, which may be an HTML label, and toString of every vertex, so
     * a candidate clashing with either is rejected.
     */
    private static HashSet<String> vertexNameSet(Graph aGraph) {
        HashSet<String> nameSet = new HashSet<String>();
        for (Object v : aGraph.getVertices()) {
            if (v instanceof VertexDelegate) {
                VertexDelegate vd = (VertexDelegate) v;
                String aName = vd.getName();
                nameSet.add(aName);
            }
            nameSet.add(v.toString());
        }

        return nameSet;
    }


    //--- properties ----
    public void setProperties(Map properties) {
        // Properties are stored on the backing net rather than on this graph.
        getOPNet().setProperties(properties);
    }

    public Map getProperties() {
        return getOPNet().getProperties();
    }
}

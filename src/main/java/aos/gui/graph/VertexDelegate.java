/*
 * Base for JUNG vertices that wrap an OPN Node, passing name and property calls through to it.
 * getName prefers an HTML label stored in the node's properties over the plain name. The vertex's
 * stored screen position is kept as a java.awt.Point under the V_LOC key of the node's property
 * map.
 */
package aos.gui.graph;

import aos.lang.opn.Node;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.TreeMap;

/**
 * {@link Vertex} delegate.
 *
 */
@SuppressWarnings("serial")
public abstract class VertexDelegate extends DirectedSparseVertex implements Vertex {
	/**
	 * Property key under which the stored location is kept.
	 */
	public static final String V_LOC = "V_LOC";
	// ========================================================
	// Instance variable
	protected Node myNode;
	public Node getMyNode(){
		return this.myNode;
	}
	// ========================================================
	// Methods needed by JUNG
    public String getName() {
        // When the HTMLLABEL key is present its value is shown instead of the name, even if that
        // value is null.
        if (myNode.getProperties().keySet().contains(Node.HTMLLABEL)) {//TODO: trying to reduce the coupling between PORT and GRAPH implementation
            return (String) myNode.getProperties().get(Node.HTMLLABEL);
        } else {
            return myNode.getName();
        }
    }

    public void setName(String name) {
        myNode.setName(name);
    }

    public Map getProperties() {
        return myNode.getProperties();
    }

    public void setProperties(Map properties) {
        myNode.setProperties(properties);
    }

	public Point2D getStoredLocation(){
		// Returns null when there is no property map, since null fails instanceof, or when the map
		// has no V_LOC entry.
		Object pMap = this.getProperties();
        if (pMap instanceof Map) {
        	Map p = (Map)pMap;
        	return (Point2D)p.get(V_LOC);
        } else{
        	return null;
        }
	}

	public void setStoredLocation(Point2D location){
		// The int casts truncate toward zero, so (12.7, -3.4) is stored as (12, -3).
		Point aPoint = new Point((int)location.getX(),(int)location.getY());
		Object pMap =  this.getProperties();
		if (pMap instanceof Map){
			Map p = (Map)pMap;
			p.put(V_LOC, aPoint);
		}else{
			// With no property map yet, a new TreeMap is installed on the node first and the point
			// stored in it; a sorted map needs mutually comparable keys, such as the String V_LOC.
			pMap = new TreeMap();
			this.setProperties((Map)pMap);
			((Map)pMap).put(V_LOC,aPoint);
		}
	}
}

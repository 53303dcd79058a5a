/*
 * Base for JUNG directed edges that wrap an OPN Relationship: name and property calls pass
 * straight through to that relationship.
 */
package aos.gui.graph;

import aos.lang.opn.Relationship;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;

import java.util.Hashtable;
import java.util.Map;

@SuppressWarnings("serial")
public abstract class EdgeDelegate extends DirectedSparseEdge implements Edge {
    /**
     * The model relationship this edge stands for; subclass constructors assign it right after
     * calling super, and their setters may replace it.
     */
    protected Relationship myRelationship;

    public EdgeDelegate(Vertex from, Vertex to) {
        super(from, to);
    }

    public String getName() {
        return myRelationship.getName();
    }

    public void setName(String name) {
        myRelationship.setName(name);
    }

    public Relationship getRelationship() {
        return myRelationship;
    }

    public Map getProperties() {
        return myRelationship.getProperties();
    }

    public void setProperties(Hashtable properties) {
        myRelationship.setProperties(properties);
    }
}

/*
 * Supplies vertex labels, using the delegate's name for VertexDelegates and toString for any other
 * vertex type.
 */
package aos.gui.jung;

import aos.gui.graph.VertexDelegate;

import edu.uci.ics.jung.graph.ArchetypeVertex;
import edu.uci.ics.jung.graph.decorators.VertexStringer;

public class OPNetVertexStringer implements VertexStringer {
    public String getLabel(ArchetypeVertex vertex) {
        if (vertex instanceof VertexDelegate) {
            return ((VertexDelegate) vertex).getName();
        } else {
            return vertex.toString();
        }
    }
}

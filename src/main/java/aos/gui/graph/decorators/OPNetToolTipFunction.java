/*
 * Builds tooltip text for the OPNet graph viewer from the element under the pointer. Vertex
 * delegates show their name and current layout position, edge delegates show their two endpoint
 * names, and any other vertex or edge falls back to its toString. Mouse-event tooltips are read
 * from the component that raised the event.
 */
package aos.gui.graph.decorators;

import aos.gui.graph.EdgeDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.jung.OPNetVisualizationViewer;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.ToolTipFunctionAdapter;
import edu.uci.ics.jung.utils.Pair;
import edu.uci.ics.jung.visualization.DefaultSettableVertexLocationFunction;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * A custom <code>ToolTipFunction</code>
 * 
 *  
 */
public class OPNetToolTipFunction extends ToolTipFunctionAdapter {
    /**
     * Consulted on every vertex tooltip, so the position shown comes from whichever layout the
     * viewer holds at that moment.
     */
    private OPNetVisualizationViewer vv;

    private DefaultSettableVertexLocationFunction vertexLocations;

    /**
     * Instantiates a new tool tip function and records the VisualizationViewer
     * in order to access the current modeler
     * 
     * @param vv -
     *            visualization viewer window
     */
    public OPNetToolTipFunction(OPNetVisualizationViewer vv) {
        this.vv = vv;
        this.vertexLocations = vv.getVertexLocations();
    }

    public String getToolTipText(Vertex v) {
        if (v instanceof VertexDelegate) {
            Point2D p = vv.getGraphLayout().getLocation(v);
            // The position is appended through Point2D's toString, for example a name followed by
            // "@" and the point's class name and x, y coordinates.
            return ((VertexDelegate) v).getName() + "@" + p;
        } else {
            return v.toString();
        }
    }

    public String getToolTipText(Edge e) {
        if (e instanceof EdgeDelegate) {
            Pair p = e.getEndpoints();
            // An EdgeDelegate's endpoints must both be VertexDelegates; any other endpoint type
            // throws ClassCastException here.
            VertexDelegate v1 = (VertexDelegate) p.getFirst();
            VertexDelegate v2 = (VertexDelegate) p.getSecond();
            return v1.getName() + ", " + v2.getName();
        } else {
            return e.toString();
        }
    }

    public String getToolTipText(MouseEvent e) {
        // The event source must be a JComponent, or the cast fails.
        String s = ((JComponent) e.getSource()).getToolTipText();
        return s;

    }

}

package aos.gui.jung;

import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.graph.VertexDelegate;
import aos.lang.opn.Node;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.AbstractVertexShapeFunction;
import edu.uci.ics.jung.graph.decorators.VertexAspectRatioFunction;
import edu.uci.ics.jung.graph.decorators.VertexSizeFunction;

import java.awt.Shape;

import org.apache.log4j.Logger;

/**
 * Chooses the shape and size of each vertex: rectangles for objects, ellipses
 * for processes.
 * 
 *  
 */
public class OPNetVertexShapeFunction extends AbstractVertexShapeFunction
        implements VertexSizeFunction, VertexAspectRatioFunction {

    static Logger gLogger = Logger.getLogger(OPNetVertexShapeFunction.class);

    // all are based on the ability to draw a label based on the prefix
    // for pretty drawing.
    public static int PREFERRED_PREFIX_LENGTH = 2;

    public static int PREFERRED_BOX_SIZE = 15;

    public static int PREFERRED_WIDTH_MARGIN = 8;

    public static int PREFERRED_HEIGHT = 30;

    public static float PREFERRED_ASPECT_RATIO = 0.5f;

    /**
     * Registers itself with the shape factory, so getSize and getAspectRatio decide every vertex's
     * width and height.
     */
    public OPNetVertexShapeFunction() {
        setSizeFunction(this);
        setAspectRatioFunction(this);
    }

    /**
     * Gets the shape of the specified node depending on whether it is an
     * object or a process.
     * 
     * @param v -
     *            Vertice to be examined
     * @return Shape - Designate the shape as a process or object
     */
    public Shape getShape(Vertex v) {
        // Vertices that are neither objects nor processes log a warning and get an ellipse.
        if (v instanceof ObjectDelegate)
            return factory.getRectangle(v);
        else if (v instanceof ProcessDelegate)
            return factory.getEllipse(v);
        else {
            gLogger.warn("The User Datum for this vertex is:" + v);
        }
        return factory.getEllipse(v);
    }

    /**
     * Gets the size of the specified node so that the label fits in the oval
     * correctly.
     * 
     * @param v -
     *            Vertice to be checked for length
     * @return int - Size of label file to give to display properly
     */
    public int getSize(Vertex v) {
        // Vertices that are not objects or processes get the fixed box size of 15.
        if (!(v instanceof ObjectDelegate) && !(v instanceof ProcessDelegate)) {
            return PREFERRED_BOX_SIZE;
        }
        // Objects and processes must be VertexDelegates, or this cast fails.
        VertexDelegate aNode = (VertexDelegate) v;
        float nameLength = aNode.getName().length();

        // special case check - to handle labels that are bigger than
        // the box size because they are HTML labels.
        if (aNode.getProperties().keySet().contains(Node.HTMLLABELWIDTH)) {
            Object o = aNode.getProperties().get(Node.HTMLLABELWIDTH);
            nameLength = Float.parseFloat(o.toString());
        }
        // base case: node
        float adjustedSize = ((nameLength / PREFERRED_PREFIX_LENGTH) * PREFERRED_BOX_SIZE);
        return (int) adjustedSize + (PREFERRED_WIDTH_MARGIN * 2);
    }

    /**
     * Ratio of the preferred height to the width of the vertex.
     * 
     * @param v -
     *            Vertice being examined to determine box size
     * @return float - Height to width ratio of the vertex shape
     */
    public float getAspectRatio(Vertex v) {
        float width = getSize(v);
        // Width times this ratio is PREFERRED_HEIGHT, so every shape is 30 high; for example, a
        // width of 61 gives about 0.49.
        return (PREFERRED_HEIGHT / width);
    }

}

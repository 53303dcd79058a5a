package aos.gui.jung;

import edu.uci.ics.jung.graph.decorators.ConstantEdgeStrokeFunction;
import edu.uci.ics.jung.graph.decorators.DirectionalEdgeArrowFunction;
import edu.uci.ics.jung.graph.decorators.EdgeShape;
import edu.uci.ics.jung.graph.decorators.EdgeShapeFunction;
import edu.uci.ics.jung.graph.decorators.PickableEdgePaintFunction;
import edu.uci.ics.jung.graph.decorators.VertexStringer;
import edu.uci.ics.jung.visualization.DefaultGraphLabelRenderer;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.StaticLayout;

import java.awt.Color;

/**
 * Determines how to draw each component of the graph (Edges, Vertices, Labels,
 * etc.).
 * 
 *  
 */
public class OPNetPluggableRenderer extends PluggableRenderer {

    public static final int ARROW_LENGTH = 15;

    public static final int ARROW_WIDTH = 7;

    public static final int ARROW_NOTCH_DEPTH = 0;

    public static final float EDGE_THICKNESS = 2.0f;

    /**
     * OPNetLayoutFactory builds this class when no layout class is given.
     */
    public static final Class DEFAULT_LAYOUT_CLASS = StaticLayout.class;

    /**
     * A single shared instance, used by every renderer created here.
     */
    public static final EdgeShapeFunction DEFAULT_EDGE_SHAPE = new EdgeShape.QuadCurve();

    /**
     * Constructs a renderer with OPNet vertex paint, shape and label functions,
     * pickable edge paint, quad-curve edges of constant thickness and
     * directional arrows.
     * 
     */
    public OPNetPluggableRenderer() {
        // Each function passes this renderer as its picked-state source, so picking in this
        // renderer changes the paint.
        super();

        // set the GraphLabelRenderer
        setGraphLabelRenderer(new DefaultGraphLabelRenderer(Color.cyan,
                Color.cyan));

        // set how vertices should be colored
        setVertexPaintFunction(new OPNetVertexPaintFunction(this));

        // set how to draw vertices
        setVertexShapeFunction(new OPNetVertexShapeFunction());

        VertexStringer vs = new OPNetVertexStringer();
        setVertexStringer(vs);
        // Labels come from OPNetVertexStringer, which uses the delegate's name, and are centered
        // on the vertex.
        setVertexLabelCentering(true);

        // setting how edges should be drawn
        setEdgePaintFunction(new PickableEdgePaintFunction(this, Color.black,
                Color.cyan));
        setEdgeShapeFunction(DEFAULT_EDGE_SHAPE);

        setEdgeStrokeFunction(new ConstantEdgeStrokeFunction(EDGE_THICKNESS));
        // Arrows are 15 long and 7 wide; a notch depth of 0 leaves the back of the head flat.
        setEdgeArrowFunction(new DirectionalEdgeArrowFunction(ARROW_LENGTH,
                ARROW_WIDTH, ARROW_NOTCH_DEPTH));
    }

}

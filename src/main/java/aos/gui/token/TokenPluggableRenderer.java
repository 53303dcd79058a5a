/*
 * Configures a JUNG pluggable renderer for token graphs. Labels are cyan and vertex labels are not
 * centered. Vertices are painted through an OPNetVertexPaintFunction bound to this renderer and
 * shaped by TokenNetShapeFunction. Edges are black, turn cyan when picked, and are drawn as
 * quadratic curves with a constant stroke and directional arrows.
 */
package aos.gui.token;

import aos.gui.jung.OPNetPluggableRenderer;
import aos.gui.jung.OPNetVertexPaintFunction;
import aos.gui.jung.OPNetVertexStringer;

import edu.uci.ics.jung.graph.decorators.ConstantEdgeStrokeFunction;
import edu.uci.ics.jung.graph.decorators.DirectionalEdgeArrowFunction;
import edu.uci.ics.jung.graph.decorators.EdgeShape;
import edu.uci.ics.jung.graph.decorators.EdgeShapeFunction;
import edu.uci.ics.jung.graph.decorators.PickableEdgePaintFunction;
import edu.uci.ics.jung.graph.decorators.VertexStringer;
import edu.uci.ics.jung.visualization.DefaultGraphLabelRenderer;
import edu.uci.ics.jung.visualization.StaticLayout;

import java.awt.Color;

public class TokenPluggableRenderer extends OPNetPluggableRenderer{

	/**
	 * These public static sizes are read only while a renderer is being constructed, so changing
	 * them affects renderers built afterwards, not existing ones.
	 */
	public static int ARROW_LENGTH = 7;
	public static int ARROW_WIDTH = 3;
	public static int ARROW_NOTCH_DEPTH = 0;
	public static float EDGE_THICKNESS = 1.f;
	public static Class DEFAULT_LAYOUT_CLASS = StaticLayout.class;
	/**
	 * One shape function instance is shared by every renderer built from this class.
	 */
	public static EdgeShapeFunction DEFAULT_EDGE_SHAPE = new EdgeShape.QuadCurve();

	public TokenPluggableRenderer() {
		super();
		this.setGraphLabelRenderer(new DefaultGraphLabelRenderer(Color.cyan,
				Color.cyan));
				
		this.setVertexPaintFunction(new OPNetVertexPaintFunction(this));
		this.setVertexShapeFunction(new TokenNetShapeFunction());
		VertexStringer vs = new OPNetVertexStringer();
		this.setVertexStringer(vs);
		this.setVertexLabelCentering(false);
		this.setEdgePaintFunction(new PickableEdgePaintFunction(this,
				Color.black, Color.cyan));
		this.setEdgeShapeFunction(DEFAULT_EDGE_SHAPE);
		this.setEdgeStrokeFunction(new ConstantEdgeStrokeFunction(
				EDGE_THICKNESS));
		this.setEdgeArrowFunction(new DirectionalEdgeArrowFunction(
				ARROW_LENGTH, ARROW_WIDTH, ARROW_NOTCH_DEPTH));
		
	
	}
	
}

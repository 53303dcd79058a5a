package aos.gui.token;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.jung.OPNetLayoutFactory;
import aos.gui.jung.layout.PersistableStaticLayout;
import aos.gui.jung.mouse.TokenViewingModalMouse;
import aos.lang.opn.OPNet;
import aos.lang.opn.OPNetModelFactory;

import edu.uci.ics.jung.visualization.AbstractLayout;
import edu.uci.ics.jung.visualization.DefaultSettableVertexLocationFunction;
import edu.uci.ics.jung.visualization.FRLayout;
import edu.uci.ics.jung.visualization.Layout;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.ShapePickSupport;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Iterator;

public class TokenVisualizationViewer extends VisualizationViewer {

	
	public static int PREFERRED_WIDTH = 100;
	public static int PREFERRED_HEIGHT = 200;
	public static Dimension PREFERRED_SIZE =
		new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
	public static Dimension OFFSET =
		new Dimension(10, 10);
	/**
	 * These graph and layout instances are shared by every viewer. STATIC_LAYOUT is used only for
	 * its class, to build a fresh layout per graph.
	 */
	public static OPNetDelegate EMPTY_GRAPH =
		new OPNetDelegate(OPNetModelFactory.createEmptyOPNet());
	public static AbstractLayout PREFERRED_LAYOUT =
		new FRLayout(EMPTY_GRAPH);
	public static AbstractLayout STATIC_LAYOUT =
		new PersistableStaticLayout(EMPTY_GRAPH);

	private DefaultSettableVertexLocationFunction vertexLocations;

    final TokenViewingModalMouse graphMouse = new TokenViewingModalMouse();
	private OPNetDelegate workingGraph = EMPTY_GRAPH;
	
	
	
	/**
	 * Creates a new TokenPluggableRenderer object and returns it.
	 * @return the renderer used by token viewers
	 */
	public static PluggableRenderer defaultPluggableRenderer() {
		PluggableRenderer pr = new TokenPluggableRenderer();
		return pr;
	}
		
	/**
	 * Provides a public no-arg constructor.
	 */
	public TokenVisualizationViewer() {
		// This FRLayout over the empty graph is only a starting point. initialize replaces it.
		super(PREFERRED_LAYOUT, defaultPluggableRenderer(), PREFERRED_SIZE);
		initialize();
	}
	
	/**
	 * Sets up pick support, background, graph mouse and the initial
	 * (empty) graph of this viewer.
	 */
	private void initialize() {
		// Set the pick support to use shape for picking.
		this.setPickSupport(new ShapePickSupport());
		
		// Distinguish this viewer with a white background.
		this.setBackground(Color.WHITE);
		
		this.setGraphMouse(graphMouse);
		// Prepare the helper for running the vertexLayout.
		vertexLocations = new DefaultSettableVertexLocationFunction();
		// Primer the mouse for transforming a graph.
		graphMouse.setVertexLocations(vertexLocations);
		// The viewer starts in transforming mode.
		graphMouse.setMode(ModalGraphMouse.Mode.TRANSFORMING);

		// Start from a static layout of its own, then show the empty graph. The main viewer's
		// layout is not shared: this viewer's model would restart it.
		setGraphLayout(STATIC_LAYOUT);
		// setWorkingGraph reads the main viewer's size when there is one.
		setWorkingGraph(EMPTY_GRAPH);
	}
	
	/**
	 * Shows the given graph with a static layout, placing each vertex
	 * at its stored "V_LOC" location while keeping the current zoom
	 * and translation of the view.
	 */
	private void setWorkingGraph(OPNetDelegate aGraph) {
		
		workingGraph = aGraph;
		Layout l =
			OPNetLayoutFactory.createLayoutObject(STATIC_LAYOUT.getClass(), aGraph);

		// The cast requires the factory to return a PersistableStaticLayout for that class.
		PersistableStaticLayout lay = (PersistableStaticLayout)l;
		
		// Create a working copy of the vertexLocations
		vertexLocations = new DefaultSettableVertexLocationFunction();

		Iterator<VertexDelegate> newVertices = lay.getVertexIterator();
		while (newVertices.hasNext()) {
			VertexDelegate newVertex = newVertices.next();

			// Each vertex is placed at the Point stored under "V_LOC". A vertex without it gets a
			// null location.
			Point vp = (Point) newVertex.getProperties().get(VertexDelegate.V_LOC);
			vertexLocations.setLocation(newVertex, vp);
		}
		// Outside the editor (a panel's own main) there is no main viewer: this viewer's size is used.
		Dimension d = (OPNetDocumentWindow.opNetViewer == null) ? PREFERRED_SIZE
			: OPNetDocumentWindow.opNetViewer.getSize();
		// Zoom and pan are saved here because scaleToLayout changes the view transform. They are
		// restored once the new layout runs.
		double scaleX =
			this.getViewTransformer().getScaleX();
		double scaleY =
			this.getViewTransformer().getScaleY();
		double transX =
			this.getViewTransformer().getTranslateX();
		double transY =
			this.getViewTransformer().getTranslateY();
		// The viewer is stopped while its layout is swapped and restarted afterwards.
		this.stop();
		
		// The layout is sized to the main viewer, not to this one.
		lay.initialize(d, vertexLocations);
		this.setGraphLayout(lay);
		this.scaleToLayout(d);
		this.restart();
		this.getViewTransformer().setScale(scaleX, scaleY, this.getCenter());
		this.getViewTransformer().setTranslate(transX, transY);
		// The mouse gets the same location map the layout was initialized with.
		graphMouse.setVertexLocations(vertexLocations);
		
	}
	/**
	 * Sets the layout to display.
	 */
	public void setWorkingGraph(Layout lay) {
		// Unlike the private overload, this one leaves workingGraph and vertexLocations unchanged.
		this.setGraphLayout(lay);
	}
	/**
	 * @return the graph currently displayed.
	 */
	private OPNetDelegate getWorkingGraph() {
		return workingGraph;
	}
	
	public void setWorkingOPNet(OPNet aNet) {
		// A null net shows the shared empty graph.
		if (aNet != null) {
			setWorkingGraph(new OPNetDelegate(aNet));
		} else {
			setWorkingGraph(EMPTY_GRAPH);
		}
	}
}

package aos.gui.jung;

import aos.gui.adg.ADGViewSwitcher;
import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.graph.decorators.OPNetToolTipFunction;
import aos.gui.jung.layout.PersistableStaticLayout;
import aos.gui.jung.mouse.OPNetEditingModalMouse;
import aos.lang.opn.OPNetModelFactory;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.AbstractLayout;
import edu.uci.ics.jung.visualization.DefaultSettableVertexLocationFunction;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.Renderer;
import edu.uci.ics.jung.visualization.ShapePickSupport;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.AnyPredicate;
import org.apache.commons.collections.functors.EqualPredicate;
import org.apache.commons.collections.functors.FalsePredicate;
import org.apache.log4j.Logger;

/**
 * Viewer for an OP net: shape-based picking, white background, per-vertex tooltips, and a mouse
 * that starts in picking mode.
 */
public class OPNetVisualizationViewer extends VisualizationViewer {

	static Logger GLogger = Logger.getLogger(OPNetVisualizationViewer.class);
	private final OPNetEditingModalMouse graphMouse;

	public static int PREFERRED_WIDTH = 300;
	public static int PREFERRED_HEIGHT = 300;
	
	/**
	 * Built once from the width and height at class load, so later changes to those two fields do
	 * not reach it.
	 */
	public static Dimension PREFERRED_SIZE = new Dimension(PREFERRED_WIDTH,PREFERRED_HEIGHT);
	public static Renderer PREFERRED_RENDERER = defaultPluggableRenderer();
	/**
	 * Static fields initialise in text order, so this must stay above PREFERRED_LAYOUT, which is
	 * built on it.
	 */
	public static OPNetDelegate EMPTY_GRAPH = new OPNetDelegate(OPNetModelFactory.createEmptyOPNet());
	/**
	 * Viewers no longer share it: each is made with a layout and a renderer of its own.
	 */
	public static AbstractLayout PREFERRED_LAYOUT = new PersistableStaticLayout(EMPTY_GRAPH);

	/**
	 * Only stored here. They are read through getSpringRepulsionRange and written through
	 * setSpringForceRange.
	 */
	private float springStretchValue = 0.2f;
	private double springForceMultiplier = 0.1;
	private int springForceRange = 100;
	
	private DefaultSettableVertexLocationFunction vertexLocations;
	
	public OPNetVisualizationViewer(AbstractLayout layout){
		super(layout,defaultPluggableRenderer());
		// Must exist before initialize(), which installs it and gives it the location function.
		graphMouse = new OPNetEditingModalMouse();
		initialize();
	}
	
	public OPNetVisualizationViewer(){
		super(new PersistableStaticLayout(new OPNetDelegate(OPNetModelFactory.createEmptyOPNet())), defaultPluggableRenderer());
		graphMouse = new OPNetEditingModalMouse();
		initialize();
	}
	
	private void initialize(){
		setPickSupport(new ShapePickSupport());
		setBackground(Color.WHITE);
	    setGraphMouse(graphMouse);
	    vertexLocations = new DefaultSettableVertexLocationFunction();
	    // The mouse and displayVertexAtLocation write into this same function, so either one's
	    // placements feed the static layout.
	    graphMouse.setVertexLocations(vertexLocations);
	    graphMouse.setMode(ModalGraphMouse.Mode.PICKING);
	    
		setToolTipFunction(new OPNetToolTipFunction(this));
	    final Dimension aSize = new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
		// Sized from the preferred constants, because the component has no size until it is laid
		// out.
		getGraphLayout().initialize(aSize);
	}
	
	public static PluggableRenderer defaultPluggableRenderer() {
		PluggableRenderer pr = new OPNetPluggableRenderer();
		return pr;
	}

	public double getSpringForceMultiplier() {
		return springForceMultiplier;
	}
	public void setSpringForceMultiplier(double springForceMultiplier) {
		this.springForceMultiplier = springForceMultiplier;
	}
	public int getSpringRepulsionRange() {
		return springForceRange;
	}
	public void setSpringForceRange(int springForceRange) {
		this.springForceRange = springForceRange;
	}
	public float getSpringStretchValue() {
		return springStretchValue;
	}
	public void setSpringStretchValue(float springStretchValue) {
		this.springStretchValue = springStretchValue;
	}
	
	public DefaultSettableVertexLocationFunction getVertexLocations() {
		return vertexLocations;
	}
	
	/**
	 * @brief locate the given vertex in given screen location on the canvas
	 * @param newVertex
	 * @param loc
	 */
	public void displayVertexAtLocation(VertexDelegate newVertex, Point2D loc) {

		// Maps the click back through the view and layout transforms, so the stored point does not
		// depend on the current pan or zoom.
		Point2D ivp = inverseTransform(loc);
		vertexLocations.setLocation(newVertex, ivp);
		newVertex.setStoredLocation(ivp);

		// Keep the other vertices in place while the new one is added
		AbstractLayout layout = (AbstractLayout)getGraphLayout();
		OPNetDelegate graph = (OPNetDelegate) layout.getGraph();
		if(layout instanceof PersistableStaticLayout){
			// Only a static layout is rebuilt from the location function, starting from where each
			// vertex is drawn now. Other layouts keep their own positions.
			for(Object obj : graph.getVertices()){
				vertexLocations.setLocation((VertexDelegate)obj, layout.getLocation((VertexDelegate)obj));
			}
			layout.initialize(getSize(),vertexLocations);
		}

		for(Object obj : graph.getVertices()){
			layout.lockVertex((VertexDelegate)obj);
		}

		// A vertex that is neither type gets a location but is never added to the graph.
		if(newVertex instanceof ObjectDelegate){
			graph.addPlace((ObjectDelegate)newVertex);
		} else if (newVertex instanceof ProcessDelegate){
			graph.addTransition((ProcessDelegate)newVertex);
		}
		
		this.getModel().restart();
		for(Object obj : graph.getVertices()){
			layout.unlockVertex((VertexDelegate)obj);
		}
		// Unlocked vertices may move on restart, so store where the layout actually placed the new
		// vertex, not the clicked point.
		newVertex.setStoredLocation(layout.getLocation(newVertex));
		repaint();
	}
	
	/**
	 * Copies each vertex's layout position into its stored location. A null position is only
	 * logged, and the old stored value stays. Any exception ends the loop, so the remaining
	 * vertices keep their old values.
	 */
	public void storeCurrentVertexLocations(){
		AbstractLayout graphLayout = (AbstractLayout)getGraphLayout();
		Collection vSet = graphLayout.getGraph().getVertices();
		try{
			for (Object vtx : vSet){
				VertexDelegate v = (VertexDelegate)vtx;
				Point2D location = graphLayout.getLocation((VertexDelegate)vtx);
				if(location instanceof Point2D){
					v.setStoredLocation(location);
				} else {
					GLogger.info(v.getName()+" don't have loc info.");
				}				
			}
		} catch (Exception e) {
			GLogger.warn(e.getCause() != null ? e.getCause().toString() : e.toString());
		}
		return ;
	}
	
	/**
	 * Sets the graph layout to layout, carrying the stored vertex positions
	 * over into the new layout.
	 */
	public void setGraphLayout(AbstractLayout layout) {
		
		// Store the current layout's vertex positions on the vertices.
		storeCurrentVertexLocations();
		
		Dimension viewSize = this.getSize();
		// A view that has not been laid out yet reports zero size, so the preferred size is used.
		if(viewSize.width<=0||viewSize.height<=0) {
			viewSize = this.getPreferredSize();
		}
		model.setGraphLayout(layout, viewSize);
		
		this.scaleToLayout(layout.getCurrentSize());
		
		// Prefer each vertex's stored position, else take the new layout's one.
		for (Object node : layout.getGraph().getVertices() ){
			
			VertexDelegate v = (VertexDelegate)node;
			Point2D p = layout.getLocation(v);
			Point2D storedP = v.getStoredLocation();

			// instanceof is also false for null, so a vertex with no stored position takes the
			// layout's.
			if (storedP instanceof Point2D){
				vertexLocations.setLocation(v, storedP);
			} else {
				vertexLocations.setLocation(v, p);
			}
		}
		
	}
	
	/**
	 * Limits drawing to the VertexDelegate vertices of the working graph, matched by equality, that
	 * an ADG view has not marked as not visible. No
	 * vertices gives FalsePredicate, which hides all. A single one is used directly. Several are
	 * combined with AnyPredicate.
	 */
	public void updateGraph(){
		Graph graph = OPNetDocumentWindow.workingGraph;
		Set vertices = graph.getVertices();
		HashSet<Predicate> predicators = new HashSet<Predicate>(vertices.size());
		
		for(Object vertexObj : vertices){
			if(vertexObj instanceof VertexDelegate){
				VertexDelegate vertex = (VertexDelegate) vertexObj ;
				// Vertices that an ADG view marks as not visible are left out.
				Map properties = vertex.getProperties();
				if (properties != null && Integer.valueOf(ADGViewSwitcher.NO).equals(properties.get(ADGViewSwitcher.VISIBLE)))
					continue;
				predicators.add(EqualPredicate.getInstance(vertex));
			}
		}
		PluggableRenderer r = (PluggableRenderer) this.getRenderer();
		int size = predicators.size();
		if(size == 0){
			r.setVertexIncludePredicate(FalsePredicate.getInstance());			
		} else if(size == 1){
			r.setVertexIncludePredicate((Predicate) predicators.toArray()[0]);
		} else {
			r.setVertexIncludePredicate(AnyPredicate.getInstance(predicators));	
		}
		repaint();
		
	}
}

/*
 * Builds the right-click menu for the graph viewer from what lies under the mouse. handlePopup
 * maps the click into layout coordinates and asks the viewer's pick support for a vertex and an
 * edge there. It then offers edit and delete for a vertex, edit and delete for an edge, or, on
 * empty canvas, vertex creation, fit-to-window and image saving. FitToCenterAction resets the
 * zoom, recentres the view on the bounding box of the vertex locations and then scales so the box
 * plus padding fits the viewer.
 */
package aos.gui.jung.mouse;

import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.PostConditionDelegate;
import aos.gui.graph.PreConditionDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.jung.OPNetVisualizationViewer;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.visualization.Layout;
import edu.uci.ics.jung.visualization.PickSupport;
import edu.uci.ics.jung.visualization.PickedState;
import edu.uci.ics.jung.visualization.SettableVertexLocationFunction;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.AbstractPopupGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.ScalingControl;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

public class OPNetEditingPopupMousePlugin extends AbstractPopupGraphMousePlugin {

	static Logger gLogger = Logger.getLogger(OPNetEditingPopupMousePlugin.class);

	SettableVertexLocationFunction vertexLocations;

	public static String CREATE_OBJECT = "Add an Object";
	public static String CREATE_PROCESS = "Add a Process";
	
	public static String FIT_TO_CENTER = "Zoom to fit window";	
	public static String SAVE_TO_PNG_FILE = "Save image to png file";
	public static String SAVE_TO_JPG_FILE = "Save image to jpg file";
	public static String SAVE_TO_SVG_FILE = "Save image to svg file";
	
	/**
	 * Because the label starts with <html>, Swing renders it as HTML, so the word Delete shows in
	 * red.
	 */
	public static String DELETE_VERTEX = 
		"<html><font color=\"#FF0000\">Delete</font> this Vertex</html>";
	public static String DELETE_OBJECT = 
		"<html><font color=\"#FF0000\">Delete</font> this Object</html>";
	public static String DELETE_PROCESS = 
		"<html><font color=\"#FF0000\">Delete</font> this Process</html>";
	public static String DELETE_EDGE = 
		"<html><font color=\"#FF0000\">Delete</font> this Relationship</html>";
	
	
	public static String EDIT_VERTEX ="Edit this Vertex";
	public static String EDIT_OBJECT ="Edit this Object";
	public static String EDIT_PROCESS ="Edit this Process";
	public static String EDIT_EDGE ="Edit this Relationship";

	public OPNetEditingPopupMousePlugin(SettableVertexLocationFunction vertexLocations) {
		this.vertexLocations = vertexLocations;
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void handlePopup(MouseEvent e) {

		final VisualizationViewer vv =
			(VisualizationViewer)e.getSource();
	    final Layout layout = vv.getGraphLayout();
	    final OPNetDelegate graph = (OPNetDelegate) layout.getGraph();
	    // Picking works in layout coordinates, so the screen point is mapped back through the view
	    // transform first.
	    final Point2D ivp = vv.inverseViewTransform(e.getPoint());
	    final PickSupport pickSupport = vv.getPickSupport();
	    
		// With no pick support set, no menu is shown.
		if(pickSupport != null) {
			final Vertex vertex = pickSupport.getVertex(ivp.getX(), ivp.getY());
			final Edge edge = pickSupport.getEdge(ivp.getX(), ivp.getY());
		    final PickedState pickedState = vv.getPickedState();

		    
	        JPopupMenu popup = new JPopupMenu();
	        
	        // A vertex hit takes precedence over an edge hit at the same point.
	        if(vertex != null) {
	        	// Vertex under the mouse: edit or delete it
	        	if (vertex instanceof ObjectDelegate) {
	        		popup.add(new VertexEditingAction(EDIT_OBJECT, vv,vertex));
		        	popup.add(new VertexDeletingAction(DELETE_OBJECT, (OPNetVisualizationViewer)vv, vertex, pickedState));
	        	} else if  (vertex instanceof ProcessDelegate) {
	        		popup.add(new VertexEditingAction(EDIT_PROCESS, vv,vertex));
		        	popup.add(new VertexDeletingAction(DELETE_PROCESS, (OPNetVisualizationViewer)vv, vertex, pickedState));

	        	}
	        } else if (edge != null) {
	        	popup.add(new EdgeEditingAction(EDIT_EDGE, vv, edge));
	        	popup.add(new AbstractAction(DELETE_EDGE) {
	        	    public void actionPerformed(ActionEvent e) {

	        	        String[] options = new String[2];
	        	        options[0] = "Don't delete";
	        	        options[1] = "Delete";

	        	        // showOptionDialog returns the index of the chosen option, or -1 when the
	        	        // dialog is closed, so only the Delete button (index 1) goes on to remove
	        	        // the edge.
	        	        int selection = JOptionPane.showOptionDialog(
	        	                vv,
	        	                "Are you sure you want to delete this edge?",
	        	                "Confirm deletion",
	        	                JOptionPane.YES_NO_OPTION,
	        	                JOptionPane.QUESTION_MESSAGE,
	        	                null, options, options[0]);

	        	        if (selection != 1) {
	        	            return;
	        	        }
	        			// The edge is unpicked before it leaves the graph, so the picked state
	        			// keeps no removed edge.
	        			pickedState.pick(edge, false);
	        	    	// The edge is dropped from the graph and from the net's condition lists.
	        	    	// Any edge that is not a precondition is cast to PostConditionDelegate.
	        	    	if(edge instanceof PreConditionDelegate){
	        	    		graph.removePreCondition((PreConditionDelegate) edge);
	        	    	} else {
	        	    		graph.removePostCondition((PostConditionDelegate) edge);
	        	    	}
	        	    	vv.repaint();
	        	    }
	        	});

	        } else {
	        	// Empty canvas: create vertices, fit the view or save an image
		        popup.add(new VertexCreatingAction(CREATE_OBJECT, (OPNetVisualizationViewer)vv, e));
		        popup.add(new VertexCreatingAction(CREATE_PROCESS, (OPNetVisualizationViewer)vv, e));
		        popup.addSeparator();
		        
		        popup.add(new FitToCenterAction(FIT_TO_CENTER, (OPNetVisualizationViewer)vv, e));
		        popup.add(new GraphImageSavingAction(SAVE_TO_PNG_FILE, (OPNetVisualizationViewer)vv, "png", e));
		        popup.add(new GraphImageSavingAction(SAVE_TO_JPG_FILE, (OPNetVisualizationViewer)vv, "jpg", e));		        
	        }
	        
	        // A vertex that is neither an ObjectDelegate nor a ProcessDelegate adds no items, and
	        // then no empty menu is shown.
	        if(popup.getComponentCount() > 0) {
	        	popup.show(vv, e.getX(), e.getY());
	        }
		}
	}
	
	/**
	 * Menu action that fits all vertices into the viewer; fitToCenter is static and needs only the
	 * viewer.
	 */
	public static class FitToCenterAction extends AbstractAction {
		
		private static final Logger gLogger = Logger.getLogger(FitToCenterAction.class);
		/**
		 * Layout-space margin added on each side of the bounding box before the fit scale is
		 * computed.
		 */
		private static final double PAD = 25.0;

		private OPNetVisualizationViewer vv;
		private String actionName = null;
		private MouseEvent mouseEvent;
		private static final ScalingControl scaler = new CrossoverScalingControl();

		public FitToCenterAction(String actionName, OPNetVisualizationViewer vv, MouseEvent mouseEvent) {
			super(actionName);
			this.actionName = actionName;
			this.vv = vv;
		}
		
	public void actionPerformed(ActionEvent e) {
		fitToCenter(vv);
		}

		public static void fitToCenter(OPNetVisualizationViewer vv) {
			Layout graphLayout = vv.getGraphLayout();
			double maxX = Double.NEGATIVE_INFINITY;
			double maxY = Double.NEGATIVE_INFINITY;
			double minX = Double.POSITIVE_INFINITY;
			double minY = Double.POSITIVE_INFINITY;

			MutableTransformer layoutTransform = vv.getLayoutTransformer();
			MutableTransformer viewTransform = vv.getViewTransformer();
			// Both scales are reset to 1 first, so the bounding box and the translation below are
			// measured unscaled.
			layoutTransform.setScale(1.0, 1.0, vv.getCenter());
			viewTransform.setScale(1.0, 1.0, vv.getCenter());
			// Refreshes which vertices the renderer draws before the locations are read.
			vv.updateGraph();
			// Tracks the minimum and maximum x and y over every vertex location in the layout,
			// giving its bounding box.
			Iterator itr = graphLayout.getVertexIterator();
			while(itr.hasNext()) {
				VertexDelegate v = (VertexDelegate) itr.next();
				Point2D location = graphLayout.getLocation(v);
				double currentX = location.getX();
				double currentY = location.getY();
				if(currentX > maxX) {
					maxX = currentX;
				}
				if(currentY > maxY) {
					maxY = currentY;
				}
				if(currentX < minX) {
					minX = currentX;
				}
				if(currentY < minY) {
					minY = currentY;
				}
			}

			// With no vertices there is no box to fit, and the view stays at scale 1.
			if (minX == Double.POSITIVE_INFINITY) return;
			Dimension size = vv.getSize();
			double width = maxX - minX;
			double height = maxY - minY;
			// The translation puts the box centre at the viewer centre: for a 400 by 300 viewer
			// with minX 50 and maxX 250 (width 200), x moves by -50 + (400 - 200) / 2 = 50, so the
			// box spans 100 to 300.
			viewTransform.setTranslate(-minX + ((size.getWidth()-width) / 2),
									-minY + ((size.getHeight()-height) / 2));
			// The layout transform is cleared so only the view transform moves the graph.
			layoutTransform.setTranslate(0, 0);
			
			// Padding on both sides of the bounding box
			double newScale = (Math.min(size.getWidth()/(width + 2 * FitToCenterAction.PAD), size.getHeight()/(height + 2 * FitToCenterAction.PAD))) * 0.9;
			// Continuing the example with height 100, the scale is min(400 / 250, 300 / 150) × 0.9
			// = 1.6 × 0.9 = 1.44, applied about the viewer centre. The padding keeps the divisor
			// positive when a single vertex gives width 0.
			scaler.scale(vv, (float) newScale, vv.getCenter());
			
		}
	}
	
}

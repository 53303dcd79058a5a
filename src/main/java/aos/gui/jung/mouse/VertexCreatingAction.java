/*
 * A popup-menu action that adds a new vertex to the viewer's graph at the point where the menu was
 * opened. The constructor caches the viewer, its layout, location function and graph.
 * actionPerformed then picks a transition or a place by the action name and shows it at the stored
 * mouse point.
 */
package aos.gui.jung.mouse;

import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.jung.OPNetVisualizationViewer;

import edu.uci.ics.jung.visualization.AbstractLayout;
import edu.uci.ics.jung.visualization.SettableVertexLocationFunction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

class VertexCreatingAction extends AbstractAction {

	private static Logger gLogger = Logger.getLogger(VertexCreatingAction.class);
	private OPNetVisualizationViewer vv;
	private AbstractLayout layout;
	private SettableVertexLocationFunction vertexLocations;
	private String actionName = null;
	private OPNetDelegate graph;
	private MouseEvent mouseEvent;

	public VertexCreatingAction(String actionName,
			OPNetVisualizationViewer vv, MouseEvent mouseEvent) {
		super(actionName);
		this.actionName = actionName;
		this.vv = vv;
		vertexLocations = vv.getVertexLocations();
		layout = (AbstractLayout) vv.getGraphLayout();
		graph = (OPNetDelegate) layout.getGraph();
		this.mouseEvent = mouseEvent;
	}

	public void actionPerformed(ActionEvent e) {
		if (!(graph instanceof aos.gui.graph.OPNetDelegate)) {
			gLogger.info("Not the right kind of graph: "
					+ graph.getClass().getName());
			return;
		}

		VertexDelegate newVertex;
		// The name must equal one of the plugin's two constants exactly; any other name returns
		// without touching the graph.
		if (actionName.equals(OPNetEditingPopupMousePlugin.CREATE_PROCESS)) {
			newVertex = graph.newTransition();
		} else if (actionName.equals(OPNetEditingPopupMousePlugin.CREATE_OBJECT)) {
			newVertex = graph.newPlace();
		} else
			return;
		// The location comes from the mouse event captured at construction, not from the
		// ActionEvent, so it is the original click point.
		Point2D loc = mouseEvent.getPoint();
		vv.displayVertexAtLocation(newVertex, loc);
		vv.updateGraph();
	}
}

/*
 * Menu action that opens the edge editing panel of the window holding the viewer for the edge it
 * was built with, then repaints the viewer.
 */
package aos.gui.jung.mouse;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.EdgeDelegate;
import aos.gui.jung.OPNetVisualizationViewer;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class EdgeEditingAction extends AbstractAction {
	private OPNetVisualizationViewer vv = null;
	private Edge eDelegate = null;
	
	public EdgeEditingAction(String actionName, VisualizationViewer aVV, Edge e) {
		super(actionName);
		this.vv = (OPNetVisualizationViewer)aVV;
		eDelegate = e;
	}

	public void actionPerformed(ActionEvent e) {

		// Edges that are not EdgeDelegate open no panel, but the viewer is still repainted.
		if(eDelegate instanceof EdgeDelegate) {
			EdgeDelegate anObj = (EdgeDelegate) eDelegate;
			OPNetDocumentWindow dc = getDocControl();
			dc.showEdgeEditingPanel(anObj);
		}
		
		vv.repaint();
		
	}

	private OPNetDocumentWindow getDocControl() {
		// The viewer must sit in an OPNetDocumentWindow; any other window type fails this cast.
		OPNetDocumentWindow aDocController = (OPNetDocumentWindow) SwingUtilities.windowForComponent(vv);
		return aDocController;
	}

}

/*
 * A popup-menu action that opens the editing panel for one vertex in the document window holding
 * the viewer: object vertices get the object panel, process vertices get the process panel, and
 * any other vertex only causes a repaint.
 */
package aos.gui.jung.mouse;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.jung.OPNetVisualizationViewer;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class VertexEditingAction extends AbstractAction
{
static Logger gLogger = Logger.getLogger(VertexEditingAction.class);
	
	private OPNetVisualizationViewer vv;
    private Vertex vDelegate = null;

	public VertexEditingAction(String actionName, VisualizationViewer aVV, Vertex v) {
		super(actionName);
		// The viewer passed in must be an OPNetVisualizationViewer, or this cast throws
		// ClassCastException.
		vv = (OPNetVisualizationViewer) aVV;
		vDelegate = v;
	}
	
	public void actionPerformed(ActionEvent e) {
    	if (vDelegate instanceof ObjectDelegate) {
	        ObjectDelegate anObj = (ObjectDelegate) vDelegate;
	    	getDocControl().showObjectEditingPanel(anObj);
    	}
    	else if (vDelegate instanceof ProcessDelegate) {
    		ProcessDelegate aProc = (ProcessDelegate) vDelegate;
	    	getDocControl().showProcessEditingPanel(aProc);
    	}
		vv.repaint();
	}
	
	private OPNetDocumentWindow getDocControl() {
		// The viewer's window ancestor must be an OPNetDocumentWindow for this cast to succeed.
		OPNetDocumentWindow aDocController =  
			(OPNetDocumentWindow) SwingUtilities.windowForComponent(vv);
		return aDocController;
	}
	
}

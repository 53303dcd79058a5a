/*
 * A popup-menu action that removes one vertex, fixed at construction, from the graph behind the
 * viewer once the user confirms in a dialog. The vertex is first unpicked and then removed by the
 * graph's place or transition removal, chosen by its type, with the generic vertex removal as a
 * fallback. The viewer is then repainted.
 */
package aos.gui.jung.mouse;

import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.jung.OPNetVisualizationViewer;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.visualization.AbstractLayout;
import edu.uci.ics.jung.visualization.PickedState;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
	 * This is another implementation of an action. Basically, it deletes a
	 * vertex with respect to the parameter "vertex."
	 * 
	 * 
	 */
public class VertexDeletingAction extends AbstractAction
{
	static Logger gLogger = Logger.getLogger(VertexDeletingAction.class);
	private OPNetVisualizationViewer vv;
	private AbstractLayout layout;
	private OPNetDelegate graph;
	private Vertex vertex;
	private PickedState pickedState;

	/**
	 * 
	 * @param vv A OPNetVisualizationViewer instance.
	 * @param vertex The vertex being deleted.
	 */
	public VertexDeletingAction(String actionName, OPNetVisualizationViewer vv, Vertex vertex,
			PickedState pickedState)
	{
		super(actionName);
		this.vv = vv;
		layout = (AbstractLayout) vv.getGraphLayout();
		graph = (OPNetDelegate) layout.getGraph();
		this.vertex = vertex;
		this.pickedState = pickedState;
	}

	public void actionPerformed(ActionEvent e) {
		String[] options = { "Don't delete", "Delete" };
		// showOptionDialog returns the index of the chosen button, or -1 when the dialog is
		// closed, so only an explicit click on "Delete" (index 1) goes on; "Don't delete" is the
		// default button.
		int selection = JOptionPane.showOptionDialog(vv,
				"Are you sure you want to delete this node?",
				"Confirm deletion", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// index of "Delete" in options
		if (selection != 1)
			return;

		// do deletion
		pickedState.pick(vertex, false);
		// ObjectDelegate is tested first, so a vertex of both types is removed as a place.
		if (vertex instanceof ObjectDelegate) {
			graph.removePlace((ObjectDelegate) vertex);
		} else if (vertex instanceof ProcessDelegate) {
			graph.removeTransition((ProcessDelegate) vertex);
		} else {
			gLogger.warn("Neither an Object nor a Process. Still try to remove this anyway.");
			graph.removeVertex(vertex);
		}
		vv.repaint();
	}
}

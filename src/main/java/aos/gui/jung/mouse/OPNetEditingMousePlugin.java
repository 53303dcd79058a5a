/*
 * Turns an edit-mode drag between two vertices into a relationship. A press on a vertex records it
 * in startVertex and adds a rubber-band line painted over the view. Each drag moves the line's
 * free end, and the release removes the line. If the drag ran from an Object to a Process it adds
 * a pre-condition; from a Process to an Object it adds a post-condition. startVertex is the only
 * state the three handlers share, and null means no drag is under way.
 */
package aos.gui.jung.mouse;

import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.PostConditionDelegate;
import aos.gui.graph.PreConditionDelegate;
import aos.gui.graph.ProcessDelegate;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.visualization.PickSupport;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.EditingGraphMousePlugin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Editing mode plugin: a drag from an Object to a Process adds a pre-condition, a drag from a
 * Process to an Object adds a post-condition. Other drags and clicks change nothing.
 */
public class OPNetEditingMousePlugin extends EditingGraphMousePlugin {

	/**
	 * Set by a press on a vertex, cleared by the matching release; mouseDragged and mouseReleased
	 * do nothing while it is null.
	 */
	private Vertex startVertex;
	/**
	 * Held in screen coordinates, straight from the mouse events.
	 */
	private final Line2D rubberBand = new Line2D.Double();
	private final VisualizationViewer.Paintable rubberBandPaintable = new VisualizationViewer.Paintable() {
		public void paint(Graphics g) {
			g.setColor(Color.BLACK);
			((Graphics2D) g).draw(rubberBand);
		}
		// False, so the line is drawn in raw screen pixels and not through the view transform,
		// matching the event points stored in rubberBand.
		public boolean useTransform() {
			return false;
		}
	};

	/**
	 * Maps a screen point back through the inverse view transform to layout coordinates, which is
	 * where pick support looks. Returns null when the viewer has no pick support or no vertex lies
	 * there.
	 */
	private static Vertex vertexAt(VisualizationViewer vv, Point2D screenPoint) {
		PickSupport pickSupport = vv.getPickSupport();
		if (pickSupport == null) {
			return null;
		}
		Point2D p = vv.inverseViewTransform(screenPoint);
		return pickSupport.getVertex(p.getX(), p.getY());
	}

	public void mousePressed(MouseEvent e) {
		// Presses with the wrong modifiers leave startVertex unchanged, which is null after any
		// completed drag, so the drag and release that follow are ignored.
		if (!checkModifiers(e)) {
			return;
		}
		VisualizationViewer vv = (VisualizationViewer) e.getSource();
		startVertex = vertexAt(vv, e.getPoint());
		if (startVertex != null) {
			// Both ends start at the press point, so the line is empty until the first drag.
			rubberBand.setLine(e.getPoint(), e.getPoint());
			vv.addPostRenderPaintable(rubberBandPaintable);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (startVertex != null) {
			// Keeps the press end fixed and moves only the pointer end.
			rubberBand.setLine(rubberBand.getP1(), e.getPoint());
			((VisualizationViewer) e.getSource()).repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Covers releases after a press on empty canvas or a press with the wrong modifiers.
		if (startVertex == null) {
			return;
		}
		VisualizationViewer vv = (VisualizationViewer) e.getSource();
		// Removed before the checks, so the line disappears even when the drag adds nothing.
		vv.removePostRenderPaintable(rubberBandPaintable);
		Vertex endVertex = vertexAt(vv, e.getPoint());
		// The cast requires the viewer's graph to be an OPNetDelegate.
		OPNetDelegate graph = (OPNetDelegate) vv.getGraphLayout().getGraph();
		// Drags between two Objects, between two Processes, or ending off any vertex add nothing.
		if (startVertex instanceof ObjectDelegate && endVertex instanceof ProcessDelegate) {
			graph.addPreCondition(new PreConditionDelegate(
					(ObjectDelegate) startVertex, (ProcessDelegate) endVertex));
		} else if (startVertex instanceof ProcessDelegate && endVertex instanceof ObjectDelegate) {
			graph.addPostCondition(new PostConditionDelegate(
					(ProcessDelegate) startVertex, (ObjectDelegate) endVertex));
		}
		// Cleared on every release so the next drag starts fresh.
		startVertex = null;
		vv.repaint();
	}
}

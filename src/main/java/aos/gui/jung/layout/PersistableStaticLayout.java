package aos.gui.jung.layout;

import aos.gui.graph.VertexDelegate;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.visualization.Coordinates;
import edu.uci.ics.jung.visualization.RandomVertexLocationDecorator;
import edu.uci.ics.jung.visualization.StaticLayout;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * A static layout that places each vertex where it was stored: first at the point of the
 * location function it is initialised with, else at the vertex's stored "V_LOC" location,
 * else at a random point inside the layout. Initialised with a size alone, it takes the
 * stored locations.
 */
public class PersistableStaticLayout extends StaticLayout {

	public PersistableStaticLayout(Graph g) {
		super(g);
	}

	protected void initializeLocation(Vertex v, Coordinates coord, Dimension d) {
		Point2D p = (vertex_locations instanceof RandomVertexLocationDecorator) ? null
				: vertex_locations.getLocation(v);
		if (p == null && v instanceof VertexDelegate) {
			p = ((VertexDelegate) v).getStoredLocation();
		}
		if (p == null) {
			p = new Point2D.Double(Math.random() * d.width, Math.random() * d.height);
		}
		coord.setLocation(p);
	}
}

/*
 * Builds a graph as nested Hashtables of name and value. The graph's value is a vector of
 * vertices, each vertex's value a vector of edges, and each edge names its destination and carries
 * its weight as a string. GraphMatrixPanel shows this graph in a real frame. The test reads the
 * table's header icon, its row order and every weight, then drags rows with java.awt.Robot and
 * removes one through the model, checking the matrix again after each change. assertMatrix
 * rebuilds each expected weight from EDGES, so rows can move without the expectations being
 * rewritten.
 */
package aos.gui.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aos.dom.DOMSyntax;
import aos.dom.map.core.Hashtable;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A graph hash shown as an adjacency matrix with vertical headers, rows moved by drag and drop.
 */
public class GraphMatrixPanelTest {

	/**
	 * Every level of the graph uses this same two-key shape.
	 */
	static Hashtable node(String name, Object value) {
		Hashtable h = new Hashtable();
		h.put(DOMSyntax.NAME, name);
		h.put(DOMSyntax.VALUE, value);
		return h;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Source, destination and weight of each edge. */
	static final String[][] EDGES = { { "Seed", "Sprout", "1" }, { "Seed", "Root", "2" }, { "Sprout", "Leaf", "1" },
			{ "Root", "Leaf", "1" }, { "Leaf", "Flower", "1" }, { "Flower", "Seed", "1" } };

	@Test
	public void matrixShowsEdgesWithVerticalHeadersAndMovesDraggedRows() throws Exception {
		final Hashtable graph = node("G", new Vector<Hashtable>());
		// Vertices go in as Seed, Leaf, Flower, Sprout, Root, yet the table starts as Seed, Root,
		// Sprout, Leaf, Flower, so the panel arranges the rows itself.
		for (String name : new String[] { "Seed", "Leaf", "Flower", "Sprout", "Root" }) {
			Vector<Hashtable> out = new Vector<Hashtable>();
			for (String[] edge : EDGES) {
				// Each edge node takes its destination as its name and its weight string as its
				// value.
				if (edge[0].equals(name)) out.add(node(edge[1], edge[2]));
			}
			((Vector<Hashtable>) graph.get(DOMSyntax.VALUE)).add(node(name, out));
		}
		final JFrame frame = new JFrame();
		final GraphMatrixPanel[] panel = new GraphMatrixPanel[1];
		onEdt(new Runnable() {
			public void run() {
				panel[0] = new GraphMatrixPanel(graph);
				frame.add(panel[0]);
				frame.setSize(400, 300);
				frame.setVisible(true);
			}
		});
		try {
			final JTable table = find(panel[0]);
			// Six columns: one for the row names plus one for each of the five vertices.
			assertEquals(6, table.getColumnCount());
			// The header cell is rendered with the table's default renderer and its icon is read;
			// taller than wide means the label is drawn vertically.
			Icon header = ((JLabel) table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, "Src / Dest", false, false, 0, 1)).getIcon();
			assertTrue(header.getIconHeight() > header.getIconWidth());
			// Closest first from Seed: the weight 2 puts Root nearer than Sprout.
			assertMatrix(table, "Seed Root Sprout Leaf Flower");

			Robot robot = new Robot();
			robot.setAutoDelay(30);
			// Dropping Seed (row 0) on row 2 turns Seed Root Sprout Leaf Flower into Root Sprout
			// Seed Leaf Flower; then dropping Leaf (row 3) on row 1 gives Root Leaf Sprout Seed
			// Flower.
			drag(robot, table, 0, 2);
			assertMatrix(table, "Root Sprout Seed Leaf Flower");
			drag(robot, table, 3, 1);
			assertMatrix(table, "Root Leaf Sprout Seed Flower");
			// Row 2 is Sprout at this point, so removing it leaves Root Leaf Seed Flower.
			onEdt(new Runnable() {
				public void run() {
					((GraphTableModel) table.getModel()).removeRow(2);
				}
			});
			assertMatrix(table, "Root Leaf Seed Flower");
			// Weights are shown but cannot be edited.
			assertFalse(table.getModel().isCellEditable(0, 1));
		} finally {
			frame.dispose();
		}
	}

	/** Rows in this order, columns in the arrangement's order, each cell the edge's weight or 0. */
	static void assertMatrix(JTable table, String rows) {
		StringBuilder names = new StringBuilder();
		// Column 0 holds each row's vertex name.
		for (int r = 0; r < table.getRowCount(); r++) names.append(r == 0 ? "" : " ").append(table.getValueAt(r, 0));
		assertEquals(rows, names.toString());
		// Only the rows move: the columns keep their first order, starting with Seed and Root.
		assertEquals("Seed", table.getColumnName(1));
		assertEquals("Root", table.getColumnName(2));
		for (int r = 0; r < table.getRowCount(); r++) {
			for (int c = 1; c < table.getColumnCount(); c++) {
				String weight = "0";
				for (String[] edge : EDGES) {
					// Weights come from EDGES, so for example row Seed, column Root must read "2",
					// and a pair with no edge reads "0".
					if (edge[0].equals(table.getValueAt(r, 0)) && edge[1].equals(table.getColumnName(c))) weight = edge[2];
				}
				assertEquals(weight, table.getValueAt(r, c));
			}
		}
	}

	/** Drags the row with the real mouse, 8 pixels a step, and drops it on the other row. */
	static void drag(Robot robot, JTable table, int row, int onto) throws Exception {
		Point from = cell(table, row), to = cell(table, onto);
		// The sign of the step follows the direction of the drag, up or down.
		int step = to.y > from.y ? 8 : -8;
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// The mouse moves through the rows with the button held rather than jumping, so the table
		// receives a series of motion events as the drag.
		for (int y = from.y; step > 0 ? y < to.y : y > to.y; y += step) robot.mouseMove(from.x, y);
		robot.mouseMove(to.x, to.y);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// The toolkit ends its drag session after the drop; a new drag cannot start before that.
		Thread.sleep(1000);
		// An empty task on the event thread waits until the events from the drop have been
		// handled.
		onEdt(new Runnable() { public void run() { } });
	}

	static Point cell(final JTable table, final int row) throws Exception {
		final Point[] p = new Point[1];
		onEdt(new Runnable() {
			public void run() {
				// The screen point is the centre of the row's name cell, found from the cell
				// rectangle and the table's position on screen.
				java.awt.Rectangle r = table.getCellRect(row, 0, true);
				Point screen = table.getLocationOnScreen();
				p[0] = new Point(screen.x + r.x + r.width / 2, screen.y + r.y + r.height / 2);
			}
		});
		return p[0];
	}

	/**
	 * Searches depth first and returns the first JTable found, or null.
	 */
	static JTable find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTable) return (JTable) child;
			if (child instanceof java.awt.Container) {
				JTable t = find((java.awt.Container) child);
				if (t != null) return t;
			}
		}
		return null;
	}
}

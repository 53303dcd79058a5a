package aos.gui.matrix;

import static org.junit.Assert.assertEquals;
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

	static Hashtable node(String name) {
		Hashtable h = new Hashtable();
		h.put(DOMSyntax.NAME, name);
		h.put(DOMSyntax.VALUE, "");
		return h;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void matrixShowsNodesWithVerticalHeadersAndMovesDraggedRows() throws Exception {
		Vector<Hashtable> nodes = new Vector<Hashtable>();
		for (String name : new String[] { "A", "B", "C" }) nodes.add(node(name));
		final Hashtable graph = node("G");
		graph.put(DOMSyntax.VALUE, nodes);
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
			assertEquals(4, table.getColumnCount());
			assertEquals(3, table.getRowCount());
			Icon header = ((JLabel) table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, "Src / Dest", false, false, 0, 1)).getIcon();
			assertTrue(header.getIconHeight() > header.getIconWidth());

			String first = (String) table.getValueAt(0, 0);
			Robot robot = new Robot();
			robot.setAutoDelay(30);
			Point from = cell(table, 0), to = cell(table, 2);
			robot.mouseMove(from.x, from.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			for (int y = from.y; y <= to.y; y += 3) robot.mouseMove(from.x, y);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			Thread.sleep(300);
			onEdt(new Runnable() { public void run() { } });
			assertEquals(first, table.getValueAt(2, 0));
		} finally {
			frame.dispose();
		}
	}

	static Point cell(final JTable table, final int row) throws Exception {
		final Point[] p = new Point[1];
		onEdt(new Runnable() {
			public void run() {
				java.awt.Rectangle r = table.getCellRect(row, 0, true);
				Point screen = table.getLocationOnScreen();
				p[0] = new Point(screen.x + r.x + r.width / 2, screen.y + r.y + r.height / 2);
			}
		});
		return p[0];
	}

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

/*
 * Drives the editor of the sample net with synthetic mouse events dispatched to the viewer on the
 * event thread. It covers the mouse modes, right-click menu items, edit-mode drags that add
 * relationships, panning, the zoom buttons, the layout chooser, Remember Layout, the help button
 * and the tooltip. Helpers turn a vertex's layout location into a screen point through the
 * viewer's layout and view transforms, so events land on vertices at any zoom. Modal dialogs are
 * opened with invokeLater and answered through SwingDriver, so the test thread is never blocked.
 */
package aos.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aos.gui.graph.EdgeDelegate;
import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.jung.OPNetLayoutSelectionComboBox;
import aos.gui.jung.OPNetVisualizationViewer;
import aos.gui.jung.mouse.OPNetEditingModalMouse;
import aos.gui.jung.mouse.OPNetEditingPopupMousePlugin;
import aos.gui.opn.EdgeEditingPanel;
import aos.gui.opn.ObjectEditingPanel;
import aos.gui.opn.ProcessEditingPanel;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The canvas with its mouse modes, right-click menus and bottom toolbar, driven by mouse events.
 */
public class CanvasTest {

	/**
	 * Holds the images saved by the canvas menu.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	OPNetDocumentWindow window;
	OPNetVisualizationViewer vv;

	/**
	 * Each test opens a fresh sample; vv is the window's static viewer.
	 */
	@Before
	public void openSample() throws Exception {
		window = SwingDriver.openSample();
		vv = OPNetDocumentWindow.opNetViewer;
	}

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	OPNetDelegate graph() {
		return (OPNetDelegate) vv.getGraphLayout().getGraph();
	}

	VertexDelegate vertex(String name) {
		return SwingDriver.vertex(graph(), name);
	}

	/**
	 * Layout location, then the layout transform, then the view transform give the pixel at which
	 * the vertex is drawn.
	 */
	Point2D screen(VertexDelegate v) {
		return vv.viewTransform(vv.layoutTransform(vv.getGraphLayout().getLocation(v)));
	}

	/**
	 * Presses and drags carry the button's down mask, and releases carry none, as after a real
	 * release. The event is dispatched and waited for on the event thread, so its effects are done
	 * when this returns.
	 */
	void mouse(final int id, final Point2D p, final int button, final boolean popup) throws Exception {
		final int mods = id == MouseEvent.MOUSE_RELEASED ? 0
				: button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				vv.dispatchEvent(new MouseEvent(vv, id, System.currentTimeMillis(), mods,
						(int) p.getX(), (int) p.getY(), 1, popup, button));
			}
		});
	}

	/**
	 * Presses, moves in four equal steps and releases, then settles. For example, a drag from
	 * (0,0) to (40,80) moves through (10,20), (20,40), (30,60) and (40,80).
	 */
	void drag(Point2D from, Point2D to) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1, false);
		for (int i = 1; i <= 4; i++) {
			mouse(MouseEvent.MOUSE_DRAGGED, new Point2D.Double(from.getX() + (to.getX() - from.getX()) * i / 4,
					from.getY() + (to.getY() - from.getY()) * i / 4), MouseEvent.BUTTON1, false);
		}
		mouse(MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1, false);
		SwingDriver.settle();
	}

	/**
	 * Switches mode on the event thread, as the mouse plugins are swapped there.
	 */
	void setMode(final ModalGraphMouse.Mode mode) throws Exception {
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				((ModalGraphMouse) vv.getGraphMouse()).setMode(mode);
			}
		});
	}

	/** Right-clicks at p and chooses the menu item; it may open a dialog, so this does not wait. */
	void popupItem(Point2D p, String item) throws Exception {
		// The press is marked as a popup trigger, which opens the right-click menu.
		mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON3, true);
		JPopupMenu popup = null;
		// Searches every showing window and keeps the last showing popup it finds.
		for (Window w : Window.getWindows()) {
			JPopupMenu found = w.isShowing() ? SwingDriver.find(w, JPopupMenu.class) : null;
			if (found != null && found.isShowing()) popup = found;
		}
		assertNotNull("no popup", popup);
		for (Component c : popup.getComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) {
				final JMenuItem menuItem = (JMenuItem) c;
				// Clicked later so that a modal dialog opened by the item does not block the test
				// thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						menuItem.doClick();
					}
				});
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** A screen point on the edge, found through the viewer's own pick support. */
	Point2D onEdge(Edge e) {
		// Starts at the midpoint of the two endpoints on screen and tries points 1 to 19 pixels
		// above and below it until pick support returns this edge. This also finds edges drawn
		// away from the straight midpoint.
		Point2D a = screen((VertexDelegate) e.getEndpoints().getFirst());
		Point2D b = screen((VertexDelegate) e.getEndpoints().getSecond());
		for (int dy = 0; dy < 20; dy++) {
			for (int sign = -1; sign <= 1; sign += 2) {
				Point2D p = new Point2D.Double((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2 + sign * dy);
				Point2D ivp = vv.inverseViewTransform(p);
				if (vv.getPickSupport().getEdge(ivp.getX(), ivp.getY()) == e) return p;
			}
		}
		throw new AssertionError("edge not found on screen");
	}

	<T> T editorOfType(Class<T> type) throws Exception {
		// Settles first so a newly opened editor frame is showing, then returns the content pane
		// of the first showing frame of that type, or null.
		SwingDriver.settle();
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f instanceof JFrame && type.isInstance(((JFrame) f).getContentPane())) {
				return type.cast(((JFrame) f).getContentPane());
			}
		}
		return null;
	}

	@Test
	public void canvasMenuAddsVerticesWhereOpenedFitsAndSavesImages() throws Exception {
		// Picking mode, so the drags move vertices. Ready and Finish are moved 30 right and 40
		// down, to check later that adding vertices leaves them where they were dropped.
		setMode(ModalGraphMouse.Mode.PICKING);
		String[] moved = { "Ready", "Finish" };
		Point2D[] dropped = new Point2D[moved.length];
		for (int i = 0; i < moved.length; i++) {
			Point2D from = screen(vertex(moved[i]));
			dropped[i] = new Point2D.Double(from.getX() + 30, from.getY() + 40);
			drag(from, dropped[i]);
		}
		Point2D at = new Point2D.Double(60, 60);
		popupItem(at, "Add an Object");
		SwingDriver.settle();
		// One Object and one Process are added, bringing the net to four objects and three
		// processes.
		popupItem(new Point2D.Double(60, 250), "Add a Process");
		SwingDriver.settle();
		assertEquals(4, graph().getOPNet().getObjects().size());
		assertEquals(3, graph().getOPNet().getProcesses().size());
		// The new object, named "Object 5", must sit within 2 pixels of the point where the menu
		// was opened.
		VertexDelegate added = vertex("Object 5");
		assertEquals(at.getX(), screen(added).getX(), 2);
		assertEquals(at.getY(), screen(added).getY(), 2);
		for (int i = 0; i < moved.length; i++) assertEquals(0, dropped[i].distance(screen(vertex(moved[i]))), 2);

		// A scale of 8 about the centre pushes vertices off screen, and zoom to fit must bring
		// every vertex back inside the viewer.
		vv.getViewTransformer().setScale(8, 8, vv.getCenter());
		popupItem(new Point2D.Double(5, 5), "Zoom to fit window");
		SwingDriver.settle();
		for (Object v : graph().getVertices()) {
			assertTrue(vv.getBounds().contains(screen((VertexDelegate) v)));
		}

		// For each format, the menu item opens a file chooser, approveFile picks the file, and the
		// saved image must be as wide as the viewer.
		for (String type : new String[] { "png", "jpg" }) {
			File image = new File(folder.getRoot(), "canvas." + type);
			popupItem(new Point2D.Double(5, 5), "Save image to " + type + " file");
			SwingDriver.approveFile(image);
			assertEquals(vv.getWidth(), ImageIO.read(image).getWidth());
		}
	}

	@Test
	public void vertexAndEdgeMenusEditAndDelete() throws Exception {
		// Opening the object editor must not move other vertices, such as Finish.
		Point2D before = vv.getGraphLayout().getLocation(vertex("Finish"));
		popupItem(screen(vertex("Ready")), "Edit this Object");
		assertNotNull(editorOfType(ObjectEditingPanel.class));
		assertEquals(before, vv.getGraphLayout().getLocation(vertex("Finish")));
		popupItem(screen(vertex("Prepare")), "Edit this Process");
		assertNotNull(editorOfType(ProcessEditingPanel.class));

		EdgeDelegate edge = (EdgeDelegate) vertex("Finish").getInEdges().iterator().next();
		popupItem(onEdge(edge), "Edit this Relationship");
		assertNotNull(editorOfType(EdgeEditingPanel.class));
		// Confirming with "Delete" removes the edge into Finish, leaving one pre-condition and
		// three edges.
		popupItem(onEdge(edge), OPNetEditingPopupMousePlugin.DELETE_EDGE);
		SwingDriver.answer("Delete");
		assertEquals(1, graph().getOPNet().getPreConditions().size());
		assertEquals(3, graph().getEdges().size());

		// Deleting Ready removes both its vertex and its object in the net.
		popupItem(screen(vertex("Ready")), OPNetEditingPopupMousePlugin.DELETE_OBJECT);
		SwingDriver.answer("Delete");
		assertNull(vertex("Ready"));
		assertNull(graph().getOPNet().getObjectWithName("Ready"));
	}

	@Test
	public void editModeDragsAddRelationshipsOfTheRightKind() throws Exception {
		setMode(ModalGraphMouse.Mode.EDITING);
		// Only drags between an Object and a Process add a relationship. Afterwards there must be
		// three pre-conditions, three post-conditions and six edges.
		drag(screen(vertex("Ready")), screen(vertex("Prepare")));
		drag(screen(vertex("Finish")), screen(vertex("Ready")));
		drag(screen(vertex("__I")), screen(vertex("Ready")));
		assertEquals(3, graph().getOPNet().getPreConditions().size());
		assertEquals(3, graph().getOPNet().getPostConditions().size());
		assertEquals(6, graph().getEdges().size());
		assertTrue(vertex("Ready").isPredecessorOf(vertex("Prepare")));
		assertTrue(vertex("Finish").isPredecessorOf(vertex("Ready")));
	}

	@Test
	public void pickMovesTransformPansAndZoomButtonsScale() throws Exception {
		// In picking mode, dragging Ready 60 pixels down moves it 60 pixels down and leaves it
		// picked.
		setMode(ModalGraphMouse.Mode.PICKING);
		Point2D ready = screen(vertex("Ready"));
		drag(ready, new Point2D.Double(ready.getX(), ready.getY() + 60));
		assertEquals(ready.getY() + 60, screen(vertex("Ready")).getY(), 2);
		assertTrue(vv.getPickedState().isPicked(vertex("Ready")));

		// In transforming mode, a drag from (5,5) to (35,5) on empty canvas pans the view, so
		// Finish moves 30 pixels right.
		setMode(ModalGraphMouse.Mode.TRANSFORMING);
		Point2D finish = screen(vertex("Finish"));
		drag(new Point2D.Double(5, 5), new Point2D.Double(35, 5));
		assertEquals(finish.getX() + 30, screen(vertex("Finish")).getX(), 1);

		// Each zoom button starts from identity transforms and must scale the distance between __F
		// and __I by 1.1 or 0.9.
		for (String zoom : new String[] { "Zoom In", "Zoom Out" }) {
			vv.getLayoutTransformer().setToIdentity();
			vv.getViewTransformer().setToIdentity();
			double span = screen(vertex("__F")).distance(screen(vertex("__I")));
			SwingDriver.click(window, zoom);
			assertEquals(span * (zoom.equals("Zoom In") ? 1.1 : 0.9), screen(vertex("__F")).distance(screen(vertex("__I"))), 0.5);
		}
	}

	@Test
	public void layoutsLayOutRememberLayoutKeepsPositionsAndHelpExplainsModes() throws Exception {
		// Each chooser item is the end of its layout's class name, and every vertex must get a
		// location under each layout.
		final OPNetLayoutSelectionComboBox chooser = SwingDriver.find(window.getContentPane(), OPNetLayoutSelectionComboBox.class);
		for (int i = 0; i < chooser.getItemCount(); i++) {
			final int index = i;
			SwingDriver.onEdtAndWait(new Runnable() { public void run() { chooser.setSelectedIndex(index); } });
			SwingDriver.settle();
			assertTrue(vv.getGraphLayout().getClass().getName().endsWith((String) chooser.getItemAt(i)));
			for (Object v : graph().getVertices()) assertNotNull(vv.getGraphLayout().getLocation((VertexDelegate) v));
		}
		// The location is cloned so that later changes to the layout's point object do not change
		// the saved value.
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { chooser.setSelectedIndex(2); } });
		SwingDriver.settle();
		Point2D circled = (Point2D) vv.getGraphLayout().getLocation(vertex("Ready")).clone();
		// After Remember Layout, switching to StaticLayout keeps Ready within 1 unit of where the
		// index-2 layout put it.
		SwingDriver.click(window, "Remember Layout");
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { chooser.setSelectedItem("StaticLayout"); } });
		SwingDriver.settle();
		assertEquals(circled.getX(), vv.getGraphLayout().getLocation(vertex("Ready")).getX(), 1);
		assertEquals(circled.getY(), vv.getGraphLayout().getLocation(vertex("Ready")).getY(), 1);

		// The help button is found by its tooltip and clicked later because it opens a modal
		// message, whose text must equal INSTRUCTIONS.
		for (AbstractButton b : SwingDriver.all(window, AbstractButton.class)) {
			if ("Get Editing Help".equals(b.getToolTipText())) {
				final AbstractButton help = b;
				SwingUtilities.invokeLater(new Runnable() { public void run() { help.doClick(); } });
			}
		}
		assertEquals(OPNetEditingModalMouse.INSTRUCTIONS, SwingDriver.closeMessage());
	}

	@Test
	public void vertexTooltipShowsNameAndPosition() throws Exception {
		Point2D p = screen(vertex("Ready"));
		// The tooltip at a vertex is its name, "@", and its layout location.
		String tip = vv.getToolTipText(new MouseEvent(vv, MouseEvent.MOUSE_MOVED, 0, 0, (int) p.getX(), (int) p.getY(), 0, false));
		assertEquals("Ready@" + vv.getGraphLayout().getLocation(vertex("Ready")), tip);
	}
}

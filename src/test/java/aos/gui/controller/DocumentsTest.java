/*
 * Drives the document window through its menu commands and net chooser, then checks the working
 * net, the viewer layout and the files written to disk. Each test gets a fresh window from
 * SwingDriver.openWindow and disposes of it afterwards. net() and chooser() look up the active net
 * and the chooser on every call, so they reflect whichever document a command has just made
 * current. Menu steps go through menuAndSettle or chooseFile, and direct Swing changes go through
 * onEdtAndWait, before any assertion reads state.
 */
package aos.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import aos.dom.OPNetPersistence;
import aos.dom.map.resource.ResourcesSyntax;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.graph.OPNetDelegate;
import aos.gui.jung.OPNetSelectionComboBox;
import aos.gui.jung.OPNetVertexShapeFunction;
import aos.gui.jung.OPNetVisualizationViewer;
import aos.gui.jung.layout.PersistableStaticLayout;
import aos.gui.jung.mouse.OPNetEditingPopupMousePlugin;
import aos.lang.opn.OPNet;
import aos.lang.opn.PreCondition;

import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;
import edu.uci.ics.jung.visualization.Layout;
import edu.uci.ics.jung.visualization.PluggableRenderer;

import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File and Samples menus and the document chooser, through the window's own handlers.
 */
public class DocumentsTest {

	/**
	 * The same long name is both the suffix of the "LOAD SAMPLE" command and the item text in the
	 * chooser, so tests can load the sample and later select or look for it by this one value.
	 */
	static final String SAMPLE = ApplicationController.convertToLongName("SimpleFlow.xml");

	/**
	 * Gives each test its own folder for the saved, legacy and junk files, so files written by one
	 * test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	OPNetDocumentWindow window;

	@Before
	public void openWindow() throws Exception {
		window = SwingDriver.openWindow();
	}

	@After
	public void closeWindow() {
		window.dispose();
	}

	OPNet net() {
		return window.getWorkingGraph().getOPNet();
	}

	OPNetSelectionComboBox chooser() {
		return SwingDriver.find(window.getContentPane(), OPNetSelectionComboBox.class);
	}

	@Test
	public void sampleIsListedAndDrawnAtItsStoredPositions() throws Exception {
		// Menu index 1 is the Samples menu; its first item shows the plain file name, while its
		// action command is what menuAndSettle sends.
		JMenu samples = window.getJMenuBar().getMenu(1);
		assertEquals("SimpleFlow.xml", samples.getItem(0).getText());
		SwingDriver.menuAndSettle(window, samples.getItem(0).getActionCommand());

		// opNetViewer is static, so it is read through the class rather than the window instance.
		Layout layout = OPNetDocumentWindow.opNetViewer.getGraphLayout();
		assertEquals(5, window.getWorkingGraph().numVertices());
		for (Object v : window.getWorkingGraph().getVertices()) {
			// Each vertex must sit exactly at its stored location, which means the sample's saved
			// positions are used rather than computed afresh.
			assertEquals(((VertexDelegate) v).getStoredLocation(), layout.getLocation((VertexDelegate) v));
		}
		assertEquals("5", net().getProcessWithName("Prepare").getDuration());
	}

	@Test
	public void newNetsAreNumberedAndShowTheObjectsAddedToThem() throws Exception {
		// untitledCounter is static and shared across tests, so the current value is read instead
		// of assuming a start; two New commands then give n+1 and n+2.
		int n = OPNetDocumentWindow.untitledCounter;
		SwingDriver.menuAndSettle(window, "New");
		SwingDriver.menuAndSettle(window, "New");
		assertEquals("Untitled OPN Graph " + (n + 2), net().getName());
		// The earlier untitled net is still listed, second from the end, after the newer one.
		assertEquals("Untitled OPN Graph " + (n + 1), chooser().getItemAt(chooser().getItemCount() - 2));

		// The one-element array lets the anonymous Runnable hand the new vertex back to the test
		// thread.
		final ObjectDelegate[] added = new ObjectDelegate[1];
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				added[0] = window.getWorkingGraph().newPlace();
				OPNetDocumentWindow.opNetViewer.displayVertexAtLocation(added[0], new Point(120, 80));
				OPNetDocumentWindow.opNetViewer.updateGraph();
			}
		});
		// The expected count of three includes the place just added.
		assertEquals(3, net().getObjects().size());
		for (Object v : window.getWorkingGraph().getVertices()) {
			// No vertex of the working graph may be filtered out by the renderer's include
			// predicate, including the newly displayed one.
			assertTrue(((PluggableRenderer) OPNetDocumentWindow.opNetViewer.getRenderer()).getVertexIncludePredicate().evaluate(v));
		}
	}

	@Test
	public void openShowsWhatSaveAsWroteAndSaveRewritesIt() throws Exception {
		SwingDriver.menuAndSettle(window, "LOAD SAMPLE" + SAMPLE);
		// One string property and one nested OPNet are stored so the round trip covers both plain
		// values and a subnet.
		Map script = new HashMap();
		script.put("GLOBALSCRIPT", "rate = 3");
		OPNet inner = new OPNet();
		inner.addObject(new aos.lang.opn.Place("Inner"));
		script.put("SUBNET", inner);
		net().setProperties(script);
		// Editing the first precondition's expression lets the reopened file show whether edited
		// conditions are written.
		PreCondition first = net().getPreConditions().iterator().next();
		first.setExpression("count>0");
		File file = folder.newFile("saved.xml");
		SwingDriver.chooseFile(window, "Save As", file);

		// New comes before Open so that the net checked afterwards is the one read from disk, not
		// the one still on screen.
		SwingDriver.menuAndSettle(window, "New");
		SwingDriver.chooseFile(window, "Open", file);
		OPNet opened = net();
		// An opened net is named by ResourcesSyntax.PROTO_FILE followed by the file's absolute
		// path.
		assertEquals(ResourcesSyntax.PROTO_FILE + file.getAbsolutePath(), opened.getName());
		assertEquals("5", opened.getProcessWithName("Prepare").getDuration());
		assertEquals("2", opened.getProcessWithName("Finish").getDuration());
		assertEquals("count=count+1;", opened.getProcessWithName("Finish").getTokenTransformationExpression());
		assertEquals("rate = 3", opened.getProperties().get("GLOBALSCRIPT"));
		assertNotNull(((OPNet) opened.getProperties().get("SUBNET")).getObjectWithName("Inner"));
		assertEquals(new Point(250, 150), opened.getObjectWithName("Ready").getProperties().get("V_LOC"));
		assertEquals(2, opened.getPreConditions().size());
		boolean conditionKept = false;
		// Conditions are unordered here, so the loop only records whether any of the two carries
		// the edited expression.
		for (PreCondition p : opened.getPreConditions()) conditionKept |= "count>0".equals(p.getExpression());
		assertTrue(conditionKept);

		// Save, unlike Save As, writes back to the file the net came from, which is then read
		// directly with OPNetPersistence.
		opened.getProcessWithName("Prepare").setDuration("9");
		SwingDriver.menuAndSettle(window, "Save");
		assertEquals("9", OPNetPersistence.readOPNetFromFile(file.getAbsolutePath()).getProcessWithName("Prepare").getDuration());

		// Replacing the file with a directory of the same name makes the next Save fail; plain
		// menu is used, and the error text is then read through closeMessage.
		assertTrue(file.delete() && file.mkdir());
		SwingDriver.menu(window, "Save");
		assertTrue(SwingDriver.closeMessage().startsWith("Failed to save file"));
	}

	@Test
	public void openBeforeAnyDocumentReadsLegacyFilesAndRefusesOthers() throws Exception {
		// A hand-written file in the older DOCUMENTROOT/THING format is opened into a window that
		// has no loaded document yet; its three entries are expected to yield one process, one
		// precondition and one postcondition.
		File legacy = folder.newFile("legacy.opn");
		FileWriter out = new FileWriter(legacy);
		out.write("<DOCUMENTROOT><Graph id=\"old\">"
				+ thing("Start", "CMObject", "Work") + thing("Work", "CMProcess", "Start") + thing("Note", "CMNote", "Start")
				+ "</Graph></DOCUMENTROOT>");
		// Closing the writer flushes the XML to disk before Open reads it.
		out.close();
		SwingDriver.chooseFile(window, "Open", legacy);
		assertEquals(1, net().getProcesses().size());
		assertEquals(1, net().getPreConditions().size());
		assertEquals(1, net().getPostConditions().size());

		// newFile creates an empty file, and loading it must fail with a load error message.
		File junk = folder.newFile("junk.txt");
		SwingDriver.chooseFile(window, "Open", junk);
		assertTrue(SwingDriver.closeMessage().startsWith("Failed to load file"));
	}

	/**
	 * Builds one legacy THING entry: the given id, a CLASS value of "x." plus the kind, fixed xLoc
	 * 10 and yLoc 20, a guard expression, and one RELATIONSHIP naming the target. For example,
	 * thing("Start", "CMObject", "Work") gives an x.CMObject entry related to Work.
	 */
	static String thing(String id, String kind, String target) {
		return "<THING id=\"" + id + "\"><value><Graph id=\"v\"><p id=\"CLASS\">x." + kind + "</p>"
				+ "<p id=\"xLoc\">10</p><p id=\"yLoc\">20</p><p id=\"guard_expression\">a=1;</p></Graph></value>"
				+ "<RELATIONSHIP id=\"r\"><name>" + target + "</name></RELATIONSHIP></THING>";
	}

	@Test
	public void saveOfNetsWithoutAFileAsksForSaveAs() throws Exception {
		// Neither the fresh window's net nor the loaded sample has a file to write to, so both
		// refuse Save and point to Save As.
		SwingDriver.menu(window, "Save");
		assertTrue(SwingDriver.closeMessage().contains("Use the \"Save As\" menu button"));
		SwingDriver.menuAndSettle(window, "LOAD SAMPLE" + SAMPLE);
		SwingDriver.menu(window, "Save");
		assertTrue(SwingDriver.closeMessage().contains("Use the \"Save As\" menu button"));
	}

	@Test
	public void closeRemovesTheDocumentAndTheChooserSwitchesNets() throws Exception {
		SwingDriver.menuAndSettle(window, "LOAD SAMPLE" + SAMPLE);
		OPNet sample = net();
		SwingDriver.menuAndSettle(window, "New");
		// The untitled name is kept to check which net becomes active after the sample is closed.
		final String untitled = net().getName();
		assertNotSame(sample, net());

		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				// Selecting an item in the chooser must switch back to the very same sample OPNet
				// object, not to a copy.
				chooser().setSelectedItem(SAMPLE);
			}
		});
		SwingDriver.settle();
		assertEquals(sample, net());

		// Close removes the active sample from the chooser, and the untitled net becomes active.
		SwingDriver.menuAndSettle(window, "Close");
		for (int i = 0; i < chooser().getItemCount(); i++) {
			assertFalse(SAMPLE.equals(chooser().getItemAt(i)));
		}
		assertEquals(untitled, net().getName());

		// Closing the only document leaves a new net in its place.
		SwingDriver.menuAndSettle(window, "Close");
		assertEquals(1, chooser().getItemCount());
		assertFalse(untitled.equals(net().getName()));
		assertEquals(net().getName(), chooser().getItemAt(0));
	}

	@Test
	public void viewersKeepTheirOwnGraphsAndVisibleVertices() throws Exception {
		// The window's vertex count is taken first, so the test can show that adding to a second
		// viewer leaves it unchanged.
		final int count = OPNetDocumentWindow.opNetViewer.getGraphLayout().getGraph().numVertices();
		final OPNetVisualizationViewer[] other = new OPNetVisualizationViewer[1];
		final VertexDelegate[] added = new VertexDelegate[1];
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				other[0] = new OPNetVisualizationViewer();
				// The second viewer builds its own OPNetDelegate graph, and the new place goes
				// into that graph only.
				added[0] = ((OPNetDelegate) other[0].getGraphLayout().getGraph()).newPlace();
				other[0].displayVertexAtLocation(added[0], new Point(10, 10));
			}
		});
		assertEquals(count, OPNetDocumentWindow.opNetViewer.getGraphLayout().getGraph().numVertices());
		// The window's net, drawn by its own viewer, hides nothing in the other one.
		SwingDriver.menuAndSettle(window, "LOAD SAMPLE" + SAMPLE);
		// Loading a net into the window must not make the other viewer's renderer hide its own
		// vertex.
		assertTrue(((PluggableRenderer) other[0].getRenderer()).getVertexIncludePredicate().evaluate(added[0]));

		// A net with no vertices leaves the view as it was.
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				// An empty net is fitted to the centre, and the translation must still be a real
				// number rather than NaN.
				other[0].setGraphLayout(new PersistableStaticLayout(new OPNetDelegate(new OPNet())));
				OPNetEditingPopupMousePlugin.FitToCenterAction.fitToCenter(other[0]);
			}
		});
		assertFalse(Double.isNaN(other[0].getViewTransformer().getTranslateX()));
		// The shape function must return a shape even for a plain JUNG vertex that is not a
		// VertexDelegate.
		assertNotNull(new OPNetVertexShapeFunction().getShape(new DirectedSparseVertex()));
	}

	@Test
	public void exitEndsTheProgram() {
		// The status starts at -1, so the later check passes only if checkExit recorded a code.
		final int[] status = { -1 };
		SecurityManager previous = System.getSecurityManager();
		// checkPermission allows everything, so only exit is intercepted; checkExit records the
		// code and throws, which stops the JVM from ending during the test.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) { }
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			window.actionPerformed(new java.awt.event.ActionEvent(new javax.swing.JMenuItem("Exit"), 0, "Exit"));
		} catch (SecurityException expected) {
		} finally {
			// The previous security manager is restored even when the handler throws.
			System.setSecurityManager(previous);
		}
		assertTrue(status[0] >= 0);
	}
}

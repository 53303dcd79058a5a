/*
 * Opens the editor's main window on the event thread, as the application would, and checks what it
 * shows: the viewer in its content pane is the static opNetViewer, and that viewer draws the
 * window's own working graph. It also checks for both toolbars and for at least two menus. The
 * window is disposed in a finally block, so a failed assertion does not leave it open for later
 * tests.
 */
package aos.gui.controller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aos.gui.jung.OPNetVisualizationViewer;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The editor's main window, built as OPNetEditingApp builds it, under a real (Xvfb) display.
 */
public class OPNetDocumentWindowTest {

	@Test
	public void mainWindowOpensWithCanvasToolbarsAndMenus() throws Exception {
		// A one-element array lets the anonymous Runnable hand the window back to the test thread,
		// because captured locals must be final.
		final OPNetDocumentWindow[] window = new OPNetDocumentWindow[1];
		// invokeAndWait builds and shows the window on the event thread and blocks until it is
		// done, so the assertions below see a fully constructed window.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					window[0] = new OPNetDocumentWindow();
					window[0].setVisible(true);
				} catch (Exception e) {
					// The checked exception is wrapped so run() can throw it; invokeAndWait then
					// rethrows it to the test wrapped in an InvocationTargetException.
					throw new RuntimeException(e);
				}
			}
		});
		try {
			assertTrue(window[0].isShowing());
			assertSame(OPNetDocumentWindow.opNetViewer,
					SwingDriver.find(window[0].getContentPane(), OPNetVisualizationViewer.class));
			assertTrue(OPNetDocumentWindow.opNetViewer.isShowing());
			// assertSame checks identity, not equality: the viewer's layout must hold the very
			// graph object the window works on.
			assertSame(window[0].getWorkingGraph(), OPNetDocumentWindow.opNetViewer.getGraphLayout().getGraph());
			assertNotNull(SwingDriver.find(window[0].getContentPane(), OPNetToolBar.class));
			assertNotNull(SwingDriver.find(window[0].getContentPane(), NetVisualizationToolBar.class));
			JMenuBar menus = window[0].getJMenuBar();
			assertTrue(menus.getMenuCount() >= 2);
		} finally {
			window[0].dispose();
		}
	}
}
